/*
 * Handles a checkout reply. Unless the logout reply already claimed the row, it marks checkout
 * done and deletes the newest logout row by its logout_id. It then sets the flags that end the
 * poll task's wait for this tick.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class CheckoutResponseListener implements Response.Listener<String> {
    final LogoutPollTask task;
     final  ArrayList records;
    CheckoutResponseListener( LogoutPollTask task,  ArrayList records) {
        super();
        this.task = task;
        this.records = records;
    }

    @Override
    public void onResponse(String response) {
        try{
            //If there is a response and logout has not removed it, remove record from the queue_events table
            if(response != null){
                    //Mark the Checkout request as done
                    if (!task.runnable.thread.receiver.logoutDone) {
                        // Any non-null body counts as success here, unlike the logout side, which
                        // needs a status key. Whichever reply marks its flag first does the single
                        // delete.
                        task.runnable.thread.receiver.checkoutDone = true;
                        task.runnable.thread.receiver.database.deleteLogout(Integer.valueOf(((JSONObject) this.records.get(this.records.size() - 1)).getString("logout_id")));
                    }
            }
            task.runnable.thread.receiver.logoutDone = true;
            task.runnable.thread.receiver.checkoutDone = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so a JSONException on logout_id still releases the waiting poll thread.
        task.runnable.thread.receiver.responded = true;
    }


}
