/*
 * Builds fixed-layout request records and stores or queues them, and reads stored records back
 * from one SharedPreferences file whose name is decoded from ServiceConfig.PREFS_KEY. buildAndSend
 * fills a RequestInfo for a numeric service type and serializes it with buildMessage. The
 * preference argument then picks the destination: savePref for 1, TokenCache.addPending for 3,
 * TokenCache.addToken for 2. Most reads and writes use the context from Sam.getContext();
 * getPrefForContext uses the context it is given.
 */
package com.garridex.sam.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.xshield.dc;

import java.util.Iterator;
import java.util.Map;

class PrefsStore {

    static Context appContext;
    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static PrefsStore instance;

    private static final char[] TAG_GET_PREF = {};

    private static final char[] TAG_PUT_PREF = {};

    private static final char[] TAG_PREF_A = {};

    private static final char[] TAG_PREF_B = {};

    private static final char[] TAG_PREF_C = {};

    private static final char[] TAG_PREF_D = {};

    private static final char[] TAG_BUILD = {};

    /**
     * Returns the built request, or null when preference 2 or 3 finds the record already present
     * in TokenCache. For preference 1 or any other value, the request is returned whatever
     * savePref reports.
     */
    static RequestInfo buildAndSend(int serviceType, String menuId, String widgetId, String errMsg, int preference) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_BUILD ), 2 );
        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), dc.Ȕ̓ɔ͔(-944016101) + serviceType, 2 );

        RequestInfo request = new RequestInfo();

        request.setMenuId( menuId );

        request.setErrMsg( errMsg );

        request.setCurrentTime( DeviceInfo.getCurrentTimeString() );

        // Only this flag sets extra; otherwise extra keeps its null default when the message is
        // built.
        if ( ServiceConfig.preloadWidget ) {
            request.setExtra( "" );
        }

        // The same value serves as the service code under the new flow and as the storage key when
        // serviceType becomes 0.
        String key = dc.ʒ͍̒͏( 1982021424 );

        switch (serviceType) {

          case 10 : {

              // Resetting serviceType to 0 makes itemId below use key rather than "10" plus widget
              // and menu ids.
              if ( RequestInfo.useNewFlow ) {
                  serviceType = 0;
                  request.setServiceCode( key );
              } else {
                  request.setServiceCode( "10" );
              }

              // invokedTime is static in RequestInfo, so every record built afterwards carries
              // this time until the next type-10 request.
              RequestInfo.setInvokedTime( request.getCurrentTime() );
              // Type 10 takes its number from nextRequestId; every other listed type uses
              // nextSequenceNumber.
              request.setSeqnumber( Sam.nextRequestId() );
              break;
          }

          case 99 : {
              request.setServiceCode( "99" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              break;
          }

          case 80 : {
              request.setServiceCode( "80" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              break;
          }

          case 30 : {
              request.setServiceCode( "30" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              break;
          }

          case 20 : {
              request.setServiceCode( "20" );
              request.setSeqnumber( Sam.nextSequenceNumber() );

              if (widgetId !=null )
              {
                  request.setWidgetId(widgetId);
              }

              break;
          }

          case 21 : {
              request.setServiceCode( "21" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              break;
          }

          case 22 : {
              request.setServiceCode( "22" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              request.setWidgetId( widgetId );
              break;
          }

          case 23 : {
              request.setServiceCode( "23" );
              request.setSeqnumber( Sam.nextSequenceNumber() );
              request.setWidgetId( widgetId );
              break;
          }

          // Unlisted types leave serviceCode and seqnumber null, and no sequence number is drawn.
          default:
              break;
          }

        // Java concatenation turns a null id into the text "null", so type 30 with widgetId null
        // and menuId "5" gives "30null5".
        String itemId = ( serviceType == 0 ) ? key :  Integer.toString( serviceType ) + widgetId + menuId;

        String itemData = request.buildMessage();

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), "" + itemId + "" + itemData, 2 );

        // 1 persists under itemId; 3 and 2 keep the record in memory only, and a duplicate there
        // discards the request.
        if ( preference == 1 ) {
            savePref( itemId, itemData );
        } else if ( preference == 3 ) {
            if ( TokenCache.addPending( itemData ) ) {
                request = null;
            }
        } else if ( preference == 2 ) {
            if ( TokenCache.addToken( itemData ) ) {
                request = null;
            }
        }

        return request;
    }

    static boolean isAllowed(String s) {
        return false;
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * read a stored value for the given key
     *
     * @return stored value or null
     */
    static String getPrefForContext(Context context, String code) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_PREF_D ), 2 );

        {
            SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), dc.Ȕ̓ɔ͔(-944016101) + context + dc.ȒƏˎ͌(-871542259) + code, 2 );
        }

        SharedPreferences preferences;
        String value = null;
        // A NullPointerException, for example from a null context, ends the lookup and returns
        // null.
        try {
            String prefsName = StringDecoder.decodeCharsB( ServiceConfig.PREFS_KEY );
            preferences = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE);

            // A missing key yields the null default rather than an exception.
            value  = preferences.getString( code,null );

        } catch ( NullPointerException e ) {
            return value;
        }

        return value;
    }

    /**
     * look up key 00 first, then 22 when code is given, then any stored value
     * longer than two characters
     *
     * @return stored value or null
     */
    static String getFirstPref(String code) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_PREF_C ), 2 );

        SharedPreferences preferences;

        // Uses the shared context, so a null context throws inside the try and the method returns
        // null.
        Context context = Sam.getContext();

        try {
            String prefsName = StringDecoder.decodeCharsB( ServiceConfig.PREFS_KEY );

            preferences = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE);

            {
                String value  = preferences.getString( "00",null );
                if( value != null ){

                    // Values of two characters or fewer are skipped, so the value "00" stored
                    // under key "00" falls through to the next lookups.
                    if ( value.length() > 2 ) {
                        return value;
                    }

                }
            }


            // code only enables this lookup; its value is never read.
            if( code != null ) {

                String value  = preferences.getString( "22",null );
                if( value != null ){

                    if ( value.length() > 2 ) {
                        return value;
                    }

                }
            }

            Map<String,?> mapped = preferences.getAll();

            if( mapped == null ) {
                return null;
            }

            // Listing every entry is debug output only and has no effect on the result.
            if ( DeviceInfo.getLogLevel() >= 2 ) {
                Iterator<? extends Map.Entry<String, ?>> iterator1 = mapped.entrySet().iterator();
                int i = 0;

                while ( iterator1.hasNext() ) {

                    Map.Entry<String, ?> item = iterator1.next();

                    String prefName = item.getKey();
                    String item_1 = item.getValue().toString();

                    {
                        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), ">> " + i + "" + prefName + "" + item_1, 2 );
                    }

                    i++;
                }
            }

            // Returns the first value longer than two characters in the order the returned map
            // iterates, so which entry wins is not tied to its key.
            Iterator<? extends Map.Entry<String, ?>> iterator2 = mapped.entrySet().iterator();

            while ( iterator2.hasNext() ) {

                Map.Entry<String, ?> item = iterator2.next();

                String item_1 = item.getValue().toString();
                // toString lets non-string entries qualify too; a stored long 12345 gives "12345".
                if ( item_1 != null && item_1.length() > 2 ) {
                    return item_1;
                }

            }
        } catch ( Exception e ) {

        }
        // Any exception in the lookups is swallowed and reported as null.
        return null;
    }

    /**
     * A null first part gives null; null later parts are dropped, so ("a", null, "c") gives "ac".
     */
    static String joinStrings( String string1, String string2, String string3 ) {

        if ( string1 == null )
        {
            return null;
        }

        String result = "" + string1;
        if ( string2 != null )
        {
            result += "" + string2;
        }
        if ( string3 != null )
        {
            result += "" + string3;
        }

        return result;
    }

    /**
     * check whether the value stored under key 00 is 00
     */
    static boolean hasSuccessCode(Context context) {

        String value = PrefsStore.loadPref( "00" );

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_GET_PREF ) + value, 2 );

        // equalsIgnoreCase is false for null, so a missing key counts as no success.
        return "00".equalsIgnoreCase( value );
    }

    /**
     * save info to shared preferences
     *
     * @param requestData
     */
    static boolean savePref( String requestId, String requestData ) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_PUT_PREF ), 2 );

        {
            SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), dc.ɍȎʒ̎(1178535951) + requestId + dc.Ȕ̓ɔ͔(-944015685) + requestData, 2 );
        }

        Context context = Sam.getContext();

        SharedPreferences.Editor editor;

        boolean ok = false;

        try {

            String prefsName = StringDecoder.decodeCharsB( ServiceConfig.PREFS_KEY );

            // Opens the same private preferences file that loadPref and getFirstPref read.
            editor = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE).edit();

            editor.putString( requestId, requestData );

            // commit writes synchronously; its boolean result is not checked, so ok reflects only
            // that no exception was thrown.
            editor.commit();

            ok = true;

        } catch ( Exception e ) {

        }

        return ok;
    }

    /**
     * load info from shared preferences
     *
     * @return stored value or null
     */
    static String loadPref(String requestId) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), StringDecoder.decodeChars( TAG_PREF_B ), 2 );

        {
            SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), dc.ɍȎʒ̎(1178535951) + requestId, 2 );
        }

        SharedPreferences preferences;

        Context context = Sam.getContext();

        String result = null;

        {
            String prefsName = StringDecoder.decodeCharsB( ServiceConfig.PREFS_KEY );

            preferences = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE);

            // Reads the key twice; a missing key leaves result null and skips the second log line.
            if ( preferences.getString( requestId, null ) != null) {
                result = preferences.getString( requestId, null );

                {
                    SamLog.logDebug( StringDecoder.decodeChars( SamConstants.PREFS_TAG ), dc.ɍȎʒ̎(1178535951) + result, 2 );
                }

            }

        }

        return result;
    }


}
