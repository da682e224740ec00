package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MirErrorListener implements Response.ErrorListener {

    MirErrorListener( MirPollTask task) {
        super();

    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Error.Response", "---" + error.getMessage());
    }
}
