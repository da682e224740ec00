package com.google.android.gms.location.g;

import android.app.Activity;

import com.google.android.gms.location.g.e.h;

public class c_2 {
    private static final com.google.android.gms.common.api.a_2.g<com.google.android.gms.location.g.e.f> a = new com.google.android.gms.common.api.a_2.g<>();
    private static final com.google.android.gms.common.api.a_2.g<com.google.android.gms.location.g.e.a_2> b = new com.google.android.gms.common.api.a_2.g<>();
    public static final com.google.android.gms.common.api.a_2<d> c;
    public static final com.google.android.gms.common.api.a_2<d> d;

    @Deprecated
    public static a_2 a(Activity activity, d options) {
        // A null options argument is replaced by a default built from d.a_2, so the client never
        // receives null.
        d resolved = options;
        if (options == null) {
            resolved = (new d.a_2()).a();
        }

        return new a_2(activity, resolved);
    }

    @Deprecated
    public static b_2 b(Activity activity, d options) {
        d resolved = options;
        if (options == null) {
            resolved = (new d.a_2()).a();
        }

        return new b_2(activity, resolved);
    }

    static {
        c = new com.google.android.gms.common.api.a_2<>("Places.GEO_DATA_API", new h(), c_2.a);
        d = new com.google.android.gms.common.api.a_2<>("Places.PLACE_DETECTION_API", new com.google.android.gms.location.g.e.c_2(), c_2.b);
    }
}
