/*
 * Stand-in for the secure keypad's length callbacks (com.softsecurity.transkey).
 */
package com.softsecurity.transkey;

public interface ITransKeyCallbackListener {
    void minTextSizeCallback();

    void maxTextSizeCallback();
}
