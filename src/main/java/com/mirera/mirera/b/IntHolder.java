/*
 * Mutable box for one int, read and written through its getter and setter.
 */
package com.mirera.mirera.b;

public class IntHolder {
    private int value;
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
