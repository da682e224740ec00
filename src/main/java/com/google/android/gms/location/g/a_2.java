package com.google.android.gms.location.g;

import android.app.Activity;

import com.google.android.gms.common.api.e;

public class a_2 extends e<d> {
     /**
      * Client for c_2.c, the API registered as "Places.GEO_DATA_API".
      */
     a_2(Activity activity, d options) {
        super(activity, c_2.c, options, new com.google.android.gms.common.api.internal.a_2());
    }
}
