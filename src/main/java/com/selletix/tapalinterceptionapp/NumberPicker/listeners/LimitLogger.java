/*
 * Handles a value rejected for being out of range by logging the attempted value and the limit at
 * verbose level, tagged with this class's simple name.
 */
package com.selletix.tapalinterceptionapp.NumberPicker.listeners;

import android.util.Log;

import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueLimitListener;

public class LimitLogger implements ValueLimitListener {
    @Override
    public void onLimitReached(int limit, int newValue) {
        String msg = String.format("NumberPicker cannot set to %d because the limit is %d.", newValue, limit);
        Log.v(LimitLogger.class.getSimpleName(), msg);
    }
}
