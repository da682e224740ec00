package com.google.android.gms.location.g;

import android.app.Activity;

import com.google.android.gms.common.api.e;

public class b_2 extends e<d> {
     /**
      * Client for c_2.d, the API registered as "Places.PLACE_DETECTION_API".
      */
     b_2(Activity activity, d options) {
        super(activity, c_2.d, options, e.a_2.c);
    }
}
