/*
 * Maintains two process-wide string sets held in ServiceConfig, pendingSet and tokenSet, and
 * removes duplicates both by exact text and by a core code from DeviceInfo.extractServiceCode.
 * Records whose core code equals the success key count as duplicates of any other such record, so
 * addToken and addPending admit at most one of them per set. addPending also refuses records
 * already matched in tokenSet. getNextPending chooses by core-code priority, and the dump methods
 * log the sets only at log level 2 or above. PrefsStore.buildAndSend returns null when addToken or
 * addPending report a duplicate.
 */
package com.garridex.sam.device;

import com.xshield.dc;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TokenCache {

    private static final char[] TAG_ADD = {};

    private static final char[] TAG_ADD_LIST = {};

    private static final char[] TAG_REMOVE = {};

    private static final char[] TAG_CONTAINS = {};

    private static final char[] TAG_GET = {};

    private static final char[] TAG_DUMP = {};

    private static final char[] TAG_DUMP_LIST = {};

    private static final char[] TAG_MATCH = {};

    /**
     * dump token set to logcat
     */
    static void dumpTokenSet() {

        if ( DeviceInfo.getLogLevel() < 2 ) {
            return;
        }

        // Empty or not-yet-created sets produce no log lines at all.
        if ( ( ServiceConfig.tokenSet == null )
                || ( ServiceConfig.tokenSet.isEmpty() ) ) {
            return;
        }

        Iterator<String> iterator = ServiceConfig.tokenSet.iterator();

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_DUMP ), 2 );
        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), dc.ǌ̒ʑǎ(-963507692), 2 );

        while ( iterator.hasNext() ) {

            String set = iterator.next();

            SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), set, 2 );
        }

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), dc.ȒƏˎ͌(-871541939), 2 );

    }

    /**
     * check whether the token set holds the token or one with the same core code
     *
     * @param token token string
     * @return true if found
     */
    static boolean containsToken(String token) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_CONTAINS ), 2 );

        // A null set means nothing has been added yet, so nothing can match.
        if (ServiceConfig.tokenSet == null) {
            return false;
        }

        dumpTokenSet();

        // Exact text is tested first; matchesAny only adds the success-code rule.
        if ( ServiceConfig.tokenSet.contains( token )) {
            return true;
        }

        if ( matchesAny( token, ServiceConfig.tokenSet ) ) {
            return true;
        }

        return false;
    }

    /**
     * check for equal core codes
     *
     * @param token token code
     * @param set  token set
     * @return boolean true/false
     */
    static boolean matchesAny( String token, Set<String> set ) {

        boolean ret = false;

        // A token with no extractable core code never matches by code.
        String coreCode = DeviceInfo.extractServiceCode( token );
        if ( coreCode == null ) {
            return ret;
        }

        String successCode = dc.ʒ͍̒͏( 1982021424);

        // Only success-coded tokens get this wider match; any other token is found only by exact
        // text.
        if ( !successCode.equalsIgnoreCase( coreCode )) {
            return ret;
        }

        // found when some set item has the same core code
        Iterator<String> iterator = set.iterator();
        while ( iterator.hasNext() ) {

            String item = iterator.next();

            String itemCode = DeviceInfo.extractServiceCode( item );

            // equalsIgnoreCase is false for a null item code, so items with no core code are
            // passed over.
            if ( successCode.equalsIgnoreCase( itemCode )) {
                SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_MATCH ), 2 );
                return true;
            }
        }

        return ret;
    }

    /**
     * dump pending set to logcat
     */
    static void dumpPendingSet() {

        if ( DeviceInfo.getLogLevel() < 2 ) {
            return;
        }

        if ( ServiceConfig.pendingSet == null ){
            return;
        }

        if ( ServiceConfig.pendingSet.isEmpty() ) {
            return;
        }

        Iterator<String> iterator = ServiceConfig.pendingSet.iterator();

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_DUMP_LIST ), 2 );
        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), dc.ǌ̒ʑǎ(-963507692), 2 );

        while ( iterator.hasNext() ) {

            String set = iterator.next();

            SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), set, 2 );
        }

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), dc.ȒƏˎ͌(-871541939), 2 );

    }

    /**
     * remove an item from the pending set
     *
     * @param token  token to remove from the pending set
     */
    static void removePending(String token) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_REMOVE ), 2 );

        if (ServiceConfig.pendingSet == null) {
            return;
        }

        // Removing an absent token changes nothing.
        ServiceConfig.pendingSet.remove( token );

        dumpPendingSet();
    }

    /**
     * add a token unless it or one with the same core code is present
     *
     * @return true if already present
     */
    static boolean addToken(String token) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_ADD ), 2 );

        boolean ret = false;

        // Created on first add; wrapping in a synchronized set makes single add, remove and
        // contains calls thread-safe.
        if ( ServiceConfig.tokenSet == null ) {
            ServiceConfig.tokenSet = Collections.synchronizedSet( new HashSet<>() );
        }

        // true means "already present", and the caller then drops its request.
        if ( ServiceConfig.tokenSet.contains( token )) {
            return true;
        }

        if ( matchesAny( token, ServiceConfig.tokenSet ) ) {
            return true;
        }

        ServiceConfig.tokenSet.add( token );

        dumpTokenSet();

        // false means the token was newly added.
        return ret;
    }

    /**
     * add an item to the pending set unless it or a matching one is present
     *
     * @param block code
     * @return true if already present
     */
    static boolean addPending(String block) {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_ADD_LIST ), 2 );

        boolean ret = false;

        if ( ServiceConfig.pendingSet == null ) {
            ServiceConfig.pendingSet = Collections.synchronizedSet( new HashSet<>() );
        }

        // tokenSet is created here as well so the check at the tokenSet match below never meets a
        // null set.
        if ( ServiceConfig.tokenSet == null ) {
            ServiceConfig.tokenSet = Collections.synchronizedSet( new HashSet<>() );
        }

        if ( ServiceConfig.pendingSet.contains( block )) {
            return true;
        }

        if ( matchesAny( block, ServiceConfig.pendingSet ) ) {
            return true;
        }

        // A success-coded block is not queued while a success-coded token is already held.
        if ( matchesAny( block, ServiceConfig.tokenSet ) ) {
            return true;
        }

        ServiceConfig.pendingSet.add( block );

        dumpPendingSet();

        return ret;
    }

    /**
     * get the preferred item of the pending set
     *
     * @return item with core code 00 first, then a matching one, then any
     */
    static String getNextPending() {

        SamLog.logDebug( StringDecoder.decodeChars( SamConstants.TOKEN_TAG ), StringDecoder.decodeChars( TAG_GET ), 2 );

        if ( ServiceConfig.pendingSet == null ) {
            return null;
        }

        dumpPendingSet();

        String itemBest = null;
        String item00 = null;
        String itemCoded = null;

        Iterator<String> iterator = ServiceConfig.pendingSet.iterator();
        // Each category keeps the last matching item in iteration order, so with two "00" items
        // the later one seen wins.
        while ( iterator.hasNext() ) {

            String item = iterator.next();

            String coreCode = DeviceInfo.extractServiceCode( item );

            if ( "00".equalsIgnoreCase( coreCode )) {
                item00 = item;
                continue;
            }

            // Second priority, used only when no "00" item exists.
            if ( dc.ȒƏˎ͌(-871542179).equalsIgnoreCase( coreCode )) {
                itemCoded = item;
                continue;
            }

            // Any other item, including those with no core code, is the fallback.
            itemBest = item;

        }

        if ( item00 != null ) {
            return item00;
        }

        if ( itemCoded != null ) {
            return itemCoded;
        }

        if ( itemBest != null ) {
            return itemBest;
        }

        // Reached only when the set is empty.
        return null;
    }
}
