/*
 * Handles a failed packaging upload by only logging the Volley error message; the poll task passed
 * to the constructor is not kept.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PackagingErrorListener implements Response.ErrorListener {
      PackagingErrorListener(PackagingPollTask pollTask) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Error.Response", "---" + error.getMessage());
    }
}
