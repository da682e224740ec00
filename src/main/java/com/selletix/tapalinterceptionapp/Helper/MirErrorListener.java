/*
 * Handles a failed MIR POST, which Volley reports after its single retry. It sets responded so the
 * poll thread stops waiting, and the row stays for the next tick.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MirErrorListener implements Response.ErrorListener {
    final MirPollTask task;

    MirErrorListener( MirPollTask task) {
        super();
        this.task = task;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        task.runnable.thread.receiver.responded = true;
        Log.d("Error.Response", "---" + error.getMessage());
    }
}
