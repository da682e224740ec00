/*
 * Volley error callback for a picture upload that only logs the message; the picture stays in the
 * database, so the next timer run sends it again.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UploadErrorListener implements Response.ErrorListener
{
    UploadErrorListener(UploadTask uploadTask){}
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Error.Response", "---" + error.getMessage());
    }
}
