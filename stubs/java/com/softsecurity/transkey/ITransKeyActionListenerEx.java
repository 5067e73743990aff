/*
 * Stand-in for the secure keypad's key listener (com.softsecurity.transkey): told of each key,
 * 0 for a digit typed, 1 for a digit deleted.
 */
package com.softsecurity.transkey;

public interface ITransKeyActionListenerEx {
    void input(int inputType);
}
