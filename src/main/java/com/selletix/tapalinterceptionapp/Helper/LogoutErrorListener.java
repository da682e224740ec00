/*
 * Logs a failed logout POST. It changes no receiver flags, so the tick ends only when a checkout
 * reply arrives.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogoutErrorListener implements Response.ErrorListener {

    LogoutErrorListener( LogoutPollTask task) {
        super();

    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Error.ResponseLogout", "---" + error.getMessage());
    }
}
