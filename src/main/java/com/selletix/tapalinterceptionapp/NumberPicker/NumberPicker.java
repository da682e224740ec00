/*
 * Builds its three child views in code and sends button clicks through ButtonClickListener to
 * increment() or decrement(). Every change goes through setValue, which checks the bounds. A step
 * is reported as a change only when the value really moved, so a refused step fires only the limit
 * listener. Both listeners start as logging defaults until the caller replaces them.
 */
package com.selletix.tapalinterceptionapp.NumberPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueLimitListener;
import com.selletix.tapalinterceptionapp.NumberPicker.listeners.ButtonClickListener;
import com.selletix.tapalinterceptionapp.NumberPicker.listeners.LimitLogger;
import com.selletix.tapalinterceptionapp.NumberPicker.listeners.ValueChangeLogger;
import com.selletix.tapalinterceptionapp.R;

/**
 * A stepper: decrement button, value display and increment button in one row. The value stays in
 * [min, max]; a value outside is refused and reported to the limit listener. Each step that
 * changes the value is reported to the value change listener.
 */
public class NumberPicker extends LinearLayout {

    private int minValue = 0;
    private int maxValue = 99999999;
    /**
     * The display starts at 1 until setValue changes it.
     */
    private int currentValue = 1;
    private int unit = 1;

    private Button decrementButton;
    private TextView displayText;
    private Button incrementButton;

    private ValueLimitListener limitListener = new LimitLogger();
    private ValueChangeListener valueChangedListener = new ValueChangeLogger();

    /**
     * This is the only constructor, so the picker is built from a layout.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrementButton = new Button(context);
        decrementButton.setId(R.id.decrement);
        decrementButton.setText("-");
        displayText = new TextView(context);
        displayText.setId(R.id.display);
        displayText.setGravity(Gravity.CENTER);
        incrementButton = new Button(context);
        incrementButton.setId(R.id.increment);
        incrementButton.setText("+");

        // A narrow picker: the buttons' default minimum width and padding would clip the signs.
        for (Button button : new Button[]{decrementButton, incrementButton}) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(0, 0, 0, 0);
        }

        // Zero width with weight 1 gives each child one third of the row.
        addView(decrementButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(displayText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(incrementButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        decrementButton.setOnClickListener(new ButtonClickListener(this, Direction.DECREMENT));
        incrementButton.setOnClickListener(new ButtonClickListener(this, Direction.INCREMENT));

        // Fills the display once at creation, since only setValue refreshes it after that.
        refresh();
    }

    public void setMin(int value) {
        // The current value is left as it is; the new bounds apply only to later setValue calls.
        this.minValue = value;
    }

    public void setMax(int value) {
        this.maxValue = value;
    }

    public int getValue() {
        return currentValue;
    }

    public void setValue(int value) {
        // The limit listener gets the bound and the refused value. For example, decrementing at
        // min 0 reports (0, -1) and keeps 0.
        if (value < minValue) {
            limitListener.onLimitReached(minValue, value);
            return;
        }
        if (value > maxValue) {
            limitListener.onLimitReached(maxValue, value);
            return;
        }
        this.currentValue = value;
        refresh();
    }

    public void setValueChangedListener(ValueChangeListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void increment() {
        changeValueBy(unit);
    }

    public void decrement() {
        changeValueBy(-unit);
    }

    private void changeValueBy(int unit) {
        int oldValue = getValue();
        setValue(currentValue + unit);
        if (oldValue != getValue()) {
            // The sign of the step, not the old and new values, picks the direction that is
            // reported.
            valueChangedListener.onValueChanged(getValue(), unit > 0 ? Direction.INCREMENT : Direction.DECREMENT);
        }
    }

    /**
     * Only the text changes; no listener is called here.
     */
    private void refresh() {
        displayText.setText(String.valueOf(currentValue));
    }
}
