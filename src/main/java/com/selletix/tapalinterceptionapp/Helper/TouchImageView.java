/*
 * Adds no behaviour of its own to ImageView and exists as its own view type.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of one campaign slide (layout image_slider_layout_item, id "image").
 * CampaignActivity looks it up and has Glide load the campaign picture into it.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the view is inflated from a layout.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
