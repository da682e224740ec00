package com.selletix.tapalinterceptionapp.NumberPicker.interfaces;

import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;

/**
 * Callback for each stepped value; ValueChangeLogger implements it by logging at verbose level.
 */
public interface ValueChangeListener {

        /**
         * Will be called if the value has been incremented or decremented
         *
         * @param value     - the new value
         * @param direction - direction of the change
         */

        void onValueChanged(int value,Direction direction);
}
