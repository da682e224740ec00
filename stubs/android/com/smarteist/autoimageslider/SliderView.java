/*
 * Stand-in for com.smarteist.autoimageslider.SliderView (the smarteist "SliderView" image slider
 * library), which no registry here serves. Written from its only caller, CampaignActivity: a view
 * inflated from the layout (R.id.imageSlider) that shows the pages of a SliderViewAdapter in a
 * ViewPager (setSliderAdapter) and takes setInfiniteAdapterEnabled(boolean). Pages are swiped one
 * by one from first to last; the library's endless looping is not reproduced (the caller turns it
 * off).
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {

    private final ViewPager viewPager;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the pager is built here; the library's view also adds a page indicator.
     */
    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setInfiniteAdapterEnabled(boolean enabled) {
        // The pages here never loop, which is what the caller asks for with false.
    }
}
