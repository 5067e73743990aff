/*
 * Stand-in for the secure keypad's controller (com.softsecurity.transkey.TransKeyCtrl): the called
 * members only. It takes the digits typed into the EditText it is given and hands them on through
 * the listeners the code registers: input(0) for a digit typed, input(1) for one deleted, and a
 * done Intent (the stand-in's keys in TransKeyActivity) when done() is called or the keypad closes.
 */
package com.softsecurity.transkey;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TransKeyCtrl {
    private EditText input;
    private boolean shown;
    private boolean clearing;
    private ITransKeyActionListener actionListener;
    private ITransKeyActionListenerEx keyListener;
    private final byte[] secureKey = new byte[16];

    public TransKeyCtrl(Context context) {
    }

    public void init(Intent config, FrameLayout keypadContainer, EditText inputForm, HorizontalScrollView keyScroll,
                     LinearLayout keyLayout, ImageButton changeSwipe, RelativeLayout balloon) {
        input = inputForm;
        input.addTextChangedListener(new TextWatcher() {
            private int before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int countBefore, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (shown && !clearing && keyListener != null) {
                    keyListener.input(s.length() >= before ? 0 : 1);
                }
            }
        });
    }

    public void setReArrangeKeapad(boolean reArrange) {
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener callback) {
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        actionListener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        keyListener = listener;
    }

    public void showKeypad(int keypadType) {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

    public int getInputLength() {
        return input == null ? 0 : input.getText().length();
    }

    public void clearAllData() {
        if (input != null) {
            clearing = true;
            input.setText("");
            clearing = false;
        }
    }

    public void done() {
        shown = false;
        if (actionListener != null) {
            actionListener.done(doneIntent());
        }
    }

    public void finishTransKey(boolean clear) {
        if (shown) {
            done();
        }
        if (clear) {
            clearAllData();
        }
    }

    private Intent doneIntent() {
        String digits = input == null ? "" : input.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(TransKeyActivity.DATA_LENGTH, digits.length());
        intent.putExtra(TransKeyActivity.CIPHER_DATA, digits);
        intent.putExtra(TransKeyActivity.SECURE_KEY, secureKey);
        return intent;
    }
}
