/*
 * Logs a failed checkout POST and sets all three shared flags on the receiver. The poll task's
 * wait loop then ends, and a logout reply that arrives later skips its delete because checkoutDone
 * is already true.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CheckoutErrorListener implements Response.ErrorListener {
    final LogoutPollTask task;
    CheckoutErrorListener( LogoutPollTask task) {
        super();
        this.task = task;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Error.ResponseCheckout", "---" + error.getMessage());
        try {
            // The try wraps only flag writes through the task chain. responded is set last, and
            // the poll thread checks it every 10 seconds.
            task.runnable.thread.receiver.logoutDone = true;
            task.runnable.thread.receiver.checkoutDone = true;
            task.runnable.thread.receiver.responded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
