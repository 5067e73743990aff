/*
 * Stand-in for the secure keypad's action listener (com.softsecurity.transkey): told when an
 * input is done (the typed data in the Intent) or cancelled.
 */
package com.softsecurity.transkey;

import android.content.Intent;

public interface ITransKeyActionListener {
    void cancel(Intent cancelIntent);

    void done(Intent doneIntent);
}
