/*
 * Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the smarteist "SliderView" image
 * slider library), which no registry here serves. Written from its only caller,
 * CampaignActivity.CampaignSliderAdapter: a PagerAdapter whose pages are made by
 * onCreateViewHolder(parent) and filled by onBindViewHolder(holder, position); getCount() is
 * PagerAdapter's own.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {

    public SliderViewAdapter() {
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = onCreateViewHolder(container);
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    /** Holds the page view made by onCreateViewHolder. */
    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
