/*
 * Hides the final item of a string adapter from the drop-down while keeping it selectable as the
 * spinner's shown value.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last entry is a hint ("Select Brand", ...): callers add the hint last and
 * select position getCount(), so the hint shows in the closed spinner but not in the drop-down.
 */
public class BrandAdapter extends ArrayAdapter<String> {

    public BrandAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // For example, four items with the hint give a count of 3. An empty adapter stays at 0
        // rather than -1.
        return count > 0 ? count - 1 : count;
    }
}
