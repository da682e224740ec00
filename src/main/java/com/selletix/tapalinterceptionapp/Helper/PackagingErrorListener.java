package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

class PackagingErrorListener implements c.a.a.o.a {
      PackagingErrorListener(PackagingPollTask pollTask) {
    }

    @Override
    public void a(c.a.a.t error) {
        Log.d("Error.Response", "---" + error.getMessage());
    }
}
