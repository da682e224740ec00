package com.google.android.gms.location.g;

import com.google.android.gms.common.internal.r;

/**
 * Carries no state: every instance equals every other instance, and all share one hash code.
 */
public final class d implements com.google.android.gms.common.api.a_2.d {
    private d(a_2 builder) {
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof d)) {
            return false;
        } else {
            String unset=null;
            // True for any d, because each comparison is between identical constants.
            return r.a((Object)unset, (Object)unset) && r.a((Object)unset, (Object)unset) && r.a(0, 0) && r.a((Object)unset, (Object)unset) && r.a((Object)unset, (Object)unset);
        }
    }

    @Override
    public final int hashCode() {
        String unset=null;
        return r.b(new Object[]{unset, unset, 0, unset, unset});
    }

    public static class a_2 {
        public d a() {
            return new d(this);
        }
    }
}
