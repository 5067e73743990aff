/*
 * Collects a six-digit passcode through one or more secure keypad fields, each driven by its own
 * TransKeyCtrl, and then registers or verifies it. The base class calls applyLayout with the input
 * form layouts, and initInputViews binds each form to a controller. The click listener and the
 * keypad callbacks move currentIndex between fields. The done callback stores each field's
 * encrypted entry in inputDataArray. After the last field, register mode decrypts and compares two
 * entries before saving, while verify mode decrypts one entry and checks it against the stored
 * passcode. showInput indexes transKeyCtrls, so the arrays must be built by applyLayout before
 * onResume opens the first keypad.
 */
package com.kt.ibaf.sdk.authnr.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.asm.db.AsmRegistrationRecord;
import com.kt.ibaf.sdk.asm.process.DbInstaller;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.TlvCommand;
import com.kt.ibaf.sdk.client.https.ConnectivityStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;
import com.softsecurity.transkey.ITransKeyActionListener;
import com.softsecurity.transkey.ITransKeyActionListenerEx;
import com.softsecurity.transkey.ITransKeyCallbackListener;
import com.softsecurity.transkey.TransKeyActivity;
import com.softsecurity.transkey.TransKeyCipher;
import com.softsecurity.transkey.TransKeyCtrl;
import com.xshield.dc;

/**
 * 패스코드 등록, 갱신, 인증 시 비밀번호를 입력하기 위한 액티비티이다.
 */
public class IBAFPinActivity extends IBAFBasePinActivity implements ITransKeyCallbackListener {
  /**
   * One keypad controller per input field, index-aligned with inputViews and inputDataArray; null
   * until initInputViews runs with non-null form ids.
   */
  TransKeyCtrl[] transKeyCtrls = null;
  /**
   * Encrypted result of each field; a null entry means the field was never completed, was
   * cancelled, or has been reopened by showInput.
   */
  TranskeyInputData[] inputDataArray = null;
  private EditText[] inputViews;
  /**
   * Field whose keypad showInput opened last; the keypad listeners index the arrays with it, and
   * it stays -1 until the first showInput.
   */
  private int currentIndex = -1;
  /**
   * Set by the click listener just before closing the field being left, so a done callback
   * arriving during that switch stores data without clearing, reopening or advancing; done resets
   * it on each call.
   */
  private boolean suppressDone = false;
  /**
   * True only between onResume and onPause, so applyLayout opens the first keypad only while the
   * activity is in the foreground.
   */
  private boolean resumed = false;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Opens field 0 with keypad type 4; showInput does nothing if that keypad is already shown, so
    // repeated resumes do not reset an open field.
    showInput( 0, 4 );
    resumed = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onResultCode( short resultCode ) {
    super.onResultCode( resultCode );
  }

  @Override
  protected void applyLayout( RelativeLayout technicalPinLayout, int[] inputForms ) {
    initInputViews( technicalPinLayout, inputForms );
    // When the layout is applied while already resumed, the first keypad is reopened here, because
    // onResume will not run again.
    if ( resumed )
      showInput( 0, 4 );
  }

  @Override
  public void minTextSizeCallback() {
    // Shown when done sees fewer than six digits; done then decides whether the field is cleared
    // and reopened.
    Logger.debug( DbInstaller.copyAssetToDatabase( "" ) + currentIndex + AsmRegistrationRecord.decodeObject( ( Object ) dc.Ȕ̓ɔ͔( -944191181 ) ) );
    showDescription( true, R.string.ibaf_pin_input_desc_minlenght );
  }

  @Override
  public void maxTextSizeCallback() {
    // Shown when done sees more than six digits, with the same clearing rules as the minimum case.
    Logger.debug( DbInstaller.copyAssetToDatabase( "" ) + currentIndex + AsmRegistrationRecord.decodeObject( ( Object ) dc.Ȕ̓ɔ͔( -944191181 ) ) );
    showDescription( true, R.string.ibaf_pin_input_desc_maxlenght );
  }

  /**
   * For each form layout id, finds that form's edit field, scroll view and key layout, and wires
   * them to a new or reused controller. A null inputForms leaves all arrays untouched.
   */
  private void initInputViews( ViewGroup keyContainer, int[] inputForms ) {
    if ( inputForms != null ) {
      inputViews = new EditText[inputForms.length];
      transKeyCtrls = new TransKeyCtrl[inputForms.length];
      inputDataArray = new TranskeyInputData[inputForms.length];

      for ( int i = 0; i < inputForms.length; i++ ) {
        inputViews[i] = keyContainer.findViewById( inputForms[i] ).findViewById( R.id.ibaf_fc_authnr_pin_input_edit );
        HorizontalScrollView keyScroll = keyContainer.findViewById( inputForms[i] ).findViewById( R.id.ibaf_fc_authnr_pin_input_keyscroll );
        LinearLayout keyLayout = keyContainer.findViewById( inputForms[i] ).findViewById( R.id.ibaf_fc_authnr_pin_input_keylayout );
        String deviceId = DbInstaller.copyAssetToDatabase( "" );
        String transKeyData = AsmRegistrationRecord.decodeObject( ( Object ) "" );

        // Looked up on the activity rather than inside the form, so every field shares one bottom
        // keypad container and one balloon view.
        FrameLayout keypadContainer = findViewById( R.id.ibaf_fc_authnr_common_bottom_keypadContainer );

        // Every field gets the same keypad parameters (mode 4, flags 2, input size 6, keypad size
        // 6, rearrangement on, no swipe button, not portrait); only the index and the field's own
        // views differ.
        initTransKey( i, 4,
            2,
            deviceId,
            "",
            6,
            transKeyData,
            6,
            true,
            keypadContainer,
            inputViews[i],
            keyScroll,
            keyLayout,
            null,
            findViewById( R.id.ibaf_fc_authnr_common_bootom_keypadBallon ),
            false );

        inputViews[i].setOnClickListener( inputClickListener );
        // Edit field, scroll view and key layout carry the same index tag, so tapping any part of
        // a form selects that field in inputClickListener.
        inputViews[i].setTag( i );

        keyScroll.setOnClickListener( inputClickListener );
        keyScroll.setTag( i );

        keyLayout.setOnClickListener( inputClickListener );
        keyLayout.setTag( i );
      }

    }
  }

  /**
   * Creates the controller for an index only once, so a repeated layout reuses it. It then binds
   * the controller to the views with a freshly built intent and registers this activity and both
   * listeners. Any exception is logged and swallowed, which can leave that controller partly set
   * up.
   */
  public void initTransKey( int index, int keypad_mode,
                            int keypad_flags, String deviceId,
                            String inputType, int keypad_input_size,
                            String transKeyData, int keypad_size,
                            boolean ui_keypad_alignment,
                            FrameLayout keyContainer,
                            EditText inputForm, HorizontalScrollView keyboardScroll,
                            LinearLayout keypadLayout, ImageButton changeSwipe,
                            RelativeLayout balloon, boolean portraitMode ) {
    try {
      if ( transKeyCtrls[index] == null )
        transKeyCtrls[index] = new TransKeyCtrl( this );

      // keypad_flags is passed on as the title type, and the keypad style is fixed at 40.
      Intent transIntent = buildTransKeyIntent( keypad_mode, keypad_flags, deviceId,
          inputType, keypad_input_size,
          transKeyData, keypad_size, 40, portraitMode );
      transKeyCtrls[index].init( transIntent,
          keyContainer,
          inputForm,
          keyboardScroll,
          keypadLayout,
          changeSwipe,
          balloon );
      transKeyCtrls[index].setReArrangeKeapad( ui_keypad_alignment );
      transKeyCtrls[index].setTransKeyListenerCallback( this );
      transKeyCtrls[index].setTransKeyListener( transKeyListener );
      transKeyCtrls[index].setTransKeyListenerEx( transKeyListenerEx );
    } catch ( Exception e ) {
      Logger.error( e );
    }
  }

  /**
   * Builds, but does not start, an Intent aimed at TransKeyActivity that carries the keypad
   * configuration as extras; TransKeyCtrl.init consumes it. The key data extra is added only when
   * transKeyData is non-empty.
   */
  public Intent buildTransKeyIntent( int keypad_mode,
                                     int keypad_titletype, String deviceId,
                                     String inputType, int keypad_input_size,
                                     String transKeyData, int keypad_size, int keypad_style,
                                     boolean portraitMode ) {
    Intent transKeyIntent = new Intent( getApplicationContext(), TransKeyActivity.class );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( dc._̑ǒʒˏ( -695219850 ) ), keypad_mode );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), keypad_titletype );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), deviceId );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), false );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), keypad_input_size );

    if ( !StringUtil.isEmpty( transKeyData ) )
      transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), transKeyData );

    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), true );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), true );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), 1 );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), new byte[0] );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), inputType );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), 0 );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), true );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), keypad_style );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), false );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), DbInstaller.copyAssetToDatabase( "" ) );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), keypad_size );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), true );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), true );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), false );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), 1 );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), true );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), portraitMode );
    transKeyIntent.putExtra( DbInstaller.copyAssetToDatabase( "" ), false );
    transKeyIntent.putExtra( AsmRegistrationRecord.decodeObject( ( Object ) "" ), false );

    return transKeyIntent;
  }


  /**
   * Acts only when the tapped field's keypad is not already shown. It closes and clears the
   * current field, then opens the tapped one, and in register mode it first restores the normal
   * description.
   */
  View.OnClickListener inputClickListener = new View.OnClickListener() {
    @Override
    public void onClick( View v ) {
      int index = 0;

      // A view without a tag falls back to field 0.
      if ( v.getTag() != null )
        index = ( Integer ) v.getTag();

      Logger.debug( ConnectivityStrings.decodeText( "" ) + index );

      if ( !transKeyCtrls[index].isShown() ) {
        if ( inputMode == PasscodeInputMode.Register ) {
          showDescription( false, descriptionResId );
        }

        // Must be set before finishInput, so that a done callback raised by closing the keypad
        // does not move focus or clear data.
        suppressDone = true;
        finishInput( currentIndex, true );

        showInput( index, 4 );
      }
    }
  };

  ITransKeyActionListener transKeyListener = new ITransKeyActionListener() {
    @Override
    public void cancel( Intent cancelIntent ) {
      // Cancelling wipes the keypad's entered data and forgets any stored result for the current
      // field.
      Logger.debug( HttpHandler.xorDecode( "" ) + currentIndex );
      transKeyCtrls[currentIndex].clearAllData();
      inputDataArray[currentIndex] = null;
    }

    @Override
    public void done( Intent doneIntent ) {
      // Captured and reset at once, so each suppressDone request affects exactly one done call.
      boolean suppressed = suppressDone;
      suppressDone = false;

      int index = currentIndex;
      Logger.debug( TlvCommand.decodeText( "" ) + index );

      int inputLength = transKeyCtrls[index].getInputLength();

      // Only exactly six digits are accepted. With five digits, for example, the minimum message
      // is shown, and unless suppressed the field is cleared and its keypad reopened.
      if ( inputLength < 6 ) {
        minTextSizeCallback();

        if ( !suppressed ) {
          transKeyCtrls[index].clearAllData();
          inputDataArray[index] = null;
          showInput( index, 4 );
        }
        return;
      } else if ( inputLength > 6 ) {
        maxTextSizeCallback();

        if ( !suppressed ) {
          transKeyCtrls[index].clearAllData();
          inputDataArray[index] = null;
          showInput( index, 4 );
        }
        return;
      }

      // A missing result intent or a zero data length ends the callback without storing anything,
      // so the field keeps a null entry.
      if ( doneIntent == null )
        return;

      int dataLength = doneIntent.getIntExtra( HttpHandler.xorDecode( "" ), 0 );

      if ( dataLength == 0 )
        return;

      String cipherData = doneIntent.getStringExtra( TlvCommand.decodeText( "" ) );
      String cipherData_eSK = doneIntent.getStringExtra( HttpHandler.xorDecode( "" ) );
      String cipherData_HM = doneIntent.getStringExtra( TlvCommand.decodeText( "" ) );
      byte[] secureKey = doneIntent.getByteArrayExtra( HttpHandler.xorDecode( "" ) );

      StringBuffer cipher;
      try {
        TransKeyCipher tkCipher = new TransKeyCipher( TlvCommand.decodeText( "" ) );
        tkCipher.setSecureKey( secureKey );

        Logger.debug( HttpHandler.xorDecode( "" ) + cipherData );

        byte[] plainData = new byte[dataLength];
        cipher = new StringBuffer( new String( plainData ) );
        for ( int i = 0; i < dataLength; i++ ) plainData[i] = 1;

      } catch ( Exception e ) {
        Logger.logException( e );
        return;
      }

      Logger.debug( TlvCommand.decodeText( "" ) + cipher );


      // Only ciphertext, key and length are kept; decryption happens later in confirmRegistration
      // or verifyPasscode.
      inputDataArray[index] = new TranskeyInputData( cipherData, secureKey, dataLength );

      // A suppressed call keeps the stored result but does not navigate. Otherwise, the last field
      // triggers the mode's final step, and any earlier field moves on to the next one.
      if ( !suppressed ) {
        if ( index == inputViews.length - 1 ) {
          if ( inputMode == PasscodeInputMode.Register )
            confirmRegistration();
          else if ( inputMode == PasscodeInputMode.Verify )
            verifyPasscode();
        } else {
          Logger.debug( HttpHandler.xorDecode( "" ) + currentIndex );
          Logger.debug( TlvCommand.decodeText( "" ) + index + 1 );

          if ( inputMode == PasscodeInputMode.Register ) {
            showDescription( false, descriptionResId );
          } else if ( inputMode == PasscodeInputMode.Verify ) {
            showDescription( false, R.string.ibaf_pin_auth_desc );
          }

          // Opens the next field; showInput also makes it the currentIndex and clears its previous
          // result.
          showInput( index + 1, 4 );
        }

      }
    }

  };

  ITransKeyActionListenerEx transKeyListenerEx = new ITransKeyActionListenerEx() {
    @Override
    public void input( int inputType ) {
      // For input type 0, six or more digits make the controller finish through done(), which
      // leads to the done callback above; fewer digits only restore the mode's description.
      if ( inputType == 0 ) {

        Logger.info( DbInstaller.copyAssetToDatabase( "" ) + currentIndex + TlvCommand.decodeText( dc._̌ȏ͎ɑ( 1312575737 ) ) + transKeyCtrls[currentIndex].getInputLength() );

        if ( transKeyCtrls[currentIndex].getInputLength() >= 6 ) {
          transKeyCtrls[currentIndex].done();
        } else {
          if ( inputMode == PasscodeInputMode.Register ) {
            showDescription( false, descriptionResId );
          } else if ( inputMode == PasscodeInputMode.Verify ) {
            showDescription( false, R.string.ibaf_pin_auth_desc );
          }
        }
      } else if ( inputType == 1 ) {
        // For input type 1, fewer than six digits restore the mode's description; otherwise
        // nothing happens.
        if ( transKeyCtrls[currentIndex].getInputLength() < 6 ) {
          if ( inputMode == PasscodeInputMode.Register ) {
            showDescription( false, descriptionResId );
          } else if ( inputMode == PasscodeInputMode.Verify ) {
            showDescription( false, R.string.ibaf_pin_auth_desc );
          }
        }
      }
    }
  };

  private void finishInput( int index, boolean clear ) {
    // Closing is skipped when the keypad is not visible, and the clear flag is passed straight to
    // the controller.
    if ( transKeyCtrls[index].isShown() ) {
      Logger.debug( DbInstaller.copyAssetToDatabase( "" ) + index + AsmRegistrationRecord.decodeObject( ( Object ) dc.Ȕ̓ɔ͔( -944191181 ) ) );
      transKeyCtrls[index].finishTransKey( clear );
    }
  }

  /**
   * Acts only if the field's keypad is hidden: it focuses the edit field, opens the keypad and
   * makes the field current. It also drops that field's stored result, so a reopened field must be
   * typed again.
   */
  private void showInput( int index, int keypad_type ) {

    Logger.debug( AsmRegistrationRecord.decodeObject( ( Object ) dc.ʎ̏͌ʓ( -448314998 ) ) + index + DbInstaller.copyAssetToDatabase( "" ) + keypad_type );

    if ( !transKeyCtrls[index].isShown() ) {
      inputViews[index].requestFocus();

      transKeyCtrls[index].showKeypad( keypad_type );

      currentIndex = index;
      Logger.debug( AsmRegistrationRecord.decodeObject( ( Object ) "" ) + transKeyCtrls[index] );
      inputDataArray[index] = null;
    }
  }

  private void confirmRegistration() {
    Logger.debug( "" );
    // Needs at least two fields; with fewer, it only resets the description.
    if ( inputDataArray == null || inputDataArray.length < 2 ) {
      showDescription( false, descriptionResId );
      return;
    }

    TranskeyInputData input0 = inputDataArray[0];
    TranskeyInputData input1 = inputDataArray[1];

    StringBuffer value0 = null, value1 = null;

    if ( input0 != null )
      value0 = decryptInput( input0.cipherText, input0.secureKey, input0.dataLength );

    if ( input1 != null )
      value1 = decryptInput( input1.cipherText, input1.secureKey, input1.dataLength );

    // A null decryption result becomes an empty string, so a missing entry compares unequal to a
    // filled one.
    String strValue0 = "", strValue1 = "";

    if ( value0 != null )
      strValue0 = value0.toString();
    if ( value1 != null )
      strValue1 = value1.toString();

    // Any mismatch clears both fields and restarts at field 0; for example, 123456 then 123457
    // shows the failure message.
    if ( !strValue0.equals( strValue1 ) ) {
      showDescription( true, R.string.ibaf_pin_reg_desc_fail );

      transKeyCtrls[0].clearAllData();
      transKeyCtrls[1].clearAllData();

      inputDataArray[0] = inputDataArray[1] = null;

      showInput( 0, 4 );

      return;
    }

    // Equal entries must still be six characters long; two empty values pass the equality check
    // but are rejected here.
    if ( strValue0.length() != 6 || strValue1.length() != 6 ) {
      showDescription( true, R.string.ibaf_pin_input_desc_minlenght );

      transKeyCtrls[0].clearAllData();
      transKeyCtrls[1].clearAllData();

      inputDataArray[0] = inputDataArray[1] = null;

      showInput( 0, 4 );
      return;
    }

    // Encoded with the platform default charset before savePasscode, and the activity then
    // finishes with result 0.
    byte[] byteValue = value0.toString().getBytes();

    savePasscode( byteValue );

    finishWithResult( (short) 0 );
  }

  private void verifyPasscode() {
    if ( inputDataArray == null || inputDataArray.length < 1 ) {
      showDescription( false, R.string.ibaf_pin_auth_desc );
      return;
    }

    // Verification uses only the first field's entry.
    TranskeyInputData input0 = inputDataArray[0];

    StringBuffer value0 = null;

    if ( input0 != null )
      value0 = decryptInput( input0.cipherText, input0.secureKey, input0.dataLength );

    // A missing or undecryptable entry clears field 0 and reopens it without counting as a
    // failure.
    if ( value0 == null ) {
      showDescription( false, R.string.ibaf_pin_auth_desc );

      transKeyCtrls[0].clearAllData();

      inputDataArray[0] = null;

      showInput( 0, 4 );
      return;
    }

    byte[] byteValue = value0.toString().getBytes();

    if ( !checkPasscode( byteValue ) ) {
      context.getResources().getString( R.string.ibaf_pin_auth_desc_fail );

      // failCount is shown as attempt x of 5. The fourth wrong entry shows 4 of 5 and reopens the
      // field, while the fifth resets the store and finishes with 3101.
      ++failCount;

      // after 5 failed attempts the stored passcode is reset
      if ( failCount < 5 ) {
        showDescriptionText( true, String.format( context.getResources().getString( R.string.ibaf_pin_auth_desc_fail ), failCount, 5 ) );

        transKeyCtrls[0].clearAllData();
        inputDataArray[0] = null;
        showInput( 0, 4 );
        return;
      } else {
        showDescriptionText( true, String.format( context.getResources().getString( R.string.ibaf_pin_auth_desc_fail_init ), failCount ) );

        passcodeStore.reset( storeName, storeKey );
        finishWithResult( (short) 3101 );
        return;
      }
    } else {
      // A correct passcode resets the failure counter.
      failCount = 0;
    }

    // taskType 10001 finishes with success, and 10002 moves on to the passcode update flow; any
    // other value leaves the activity open.
    if ( taskType == 10001 ) {
      finishWithResult( (short) 0 );
    } else if ( taskType == 10002 ) {
      startPasscodeUpdate();
    }
  }

  /**
   * Decrypts into a buffer of exactly dataLength bytes and copies it into a StringBuffer. It then
   * overwrites the buffer with ones so the plain bytes do not linger in the array. A false decrypt
   * result yields the fallback buffer, and an exception yields null.
   */
  private StringBuffer decryptInput( String cipherData, byte[] secureKey, int dataLength ) {
    StringBuffer plainText = null;

    try {
      TransKeyCipher tkCipher = new TransKeyCipher( DbInstaller.copyAssetToDatabase( "" ) );
      tkCipher.setSecureKey( secureKey );

      byte[] plainData = new byte[dataLength];
      boolean result = tkCipher.getDecryptCipherDataEx( cipherData, plainData );

      if ( result ) {
        plainText = new StringBuffer( new String( plainData ) );
        for ( int i = 0; i < dataLength; i++ ) plainData[i] = 1;
      } else {
        plainText = new StringBuffer( AsmRegistrationRecord.decodeObject( ( Object ) "" ) );
      }

    } catch ( Exception e ) {
      Logger.logException( e );
    }
    Logger.info( DbInstaller.copyAssetToDatabase( "" ) );
    return plainText;
  }

  /**
   * Holds one field's encrypted entry together with the key and length needed to decrypt it later.
   */
  class TranskeyInputData {
    TranskeyInputData( String cipherText, byte[] secureKey, int dataLength ) {
      this.cipherText = cipherText;
      this.secureKey = secureKey;
      this.dataLength = dataLength;
    }

    String cipherText;
    byte[] secureKey;
    int dataLength;
  }

}
