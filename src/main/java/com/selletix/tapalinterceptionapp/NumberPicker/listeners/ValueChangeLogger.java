/*
 * Logs each picker value change at verbose level, tagged with this class's simple name.
 */
package com.selletix.tapalinterceptionapp.NumberPicker.listeners;

import android.util.Log;

import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;

public class ValueChangeLogger implements ValueChangeListener {
    @Override
    public void onValueChanged(int value, Direction direction) {
        // Any direction other than INCREMENT, null included, is reported as decremented, while (5,
        // INCREMENT) logs "NumberPicker is incremented to 5".
        String msg = String.format("NumberPicker is %s to %d", (direction==Direction.INCREMENT) ? "incremented" : "decremented" ,value);
        Log.v(ValueChangeLogger.class.getSimpleName(), msg);
    }
}
