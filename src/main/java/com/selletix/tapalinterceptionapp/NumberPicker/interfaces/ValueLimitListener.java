package com.selletix.tapalinterceptionapp.NumberPicker.interfaces;

/**
 * Callback for a value rejected by a picker bound; LimitLogger implements it.
 */
public interface ValueLimitListener {
    /**
     * Will be called if value has been set out of limitations.
     *
     * @param limit    - the limit that has been reached
     * @param newValue - the value being set out of bounds
     */

    void onLimitReached(int limit,int newValue);
}
