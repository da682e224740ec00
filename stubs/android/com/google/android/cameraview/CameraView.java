/*
 * Stand-in for com.google.android.cameraview.CameraView (Google's "cameraview" sample library),
 * which no registry here serves. The app's layouts hold a view with id "camera" that
 * ShelfPicture, MIRActivity and PackagingActivity only cast to this type and never use; the real
 * camera is otaliastudios' CameraView in CameraActivity. So this is a plain, empty FrameLayout.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        super(context);
    }

    /**
     * Layout attributes such as facing or flash are ignored here, while the library's view reads
     * them.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
