/*
 * Turns a click on a view into one step of the picker. The direction given at construction is
 * fixed, so each button gets its own instance.
 */
package com.selletix.tapalinterceptionapp.NumberPicker.listeners;

import android.view.View;

import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;
import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;

public class ButtonClickListener implements View.OnClickListener {

    NumberPicker picker;
    Direction direction;

    public ButtonClickListener(NumberPicker picker, Direction direction) {
        this.picker = picker;
        this.direction = direction;
    }

    @Override
    public void onClick(View view) {
        // A null direction makes this switch throw a NullPointerException on click.
        switch (direction) {
            case INCREMENT:
                picker.increment();
                break;
            case DECREMENT:
                picker.decrement();
                break;
        }
    }
}
