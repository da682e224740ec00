/*
 * Names the two ways a picker step can move the value.
 */
package com.selletix.tapalinterceptionapp.NumberPicker.enums;

public enum  Direction {
    INCREMENT, DECREMENT
}
