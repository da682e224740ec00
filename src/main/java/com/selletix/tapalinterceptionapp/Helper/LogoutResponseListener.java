/*
 * Handles a logout reply. When the body is a JSON object with a status key and checkout has not
 * already deleted the row, it marks logout done and deletes the newest logout row by its
 * logout_id.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class LogoutResponseListener implements Response.Listener<String> {
    final LogoutPollTask task;
     final  ArrayList records;
    LogoutResponseListener( LogoutPollTask task,  ArrayList records) {
        super();
        this.task = task;
        this.records = records;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A body that is not a JSON object throws JSONException, and nothing is deleted. This
            // listener never sets responded, so the poll thread keeps waiting for the checkout
            // side.
            JSONObject result = new JSONObject(response);
            //If the JSON object has the status property and checkout has not removed it, remove record from the queue_events table
            if (result.has("status") && !task.runnable.thread.receiver.checkoutDone) {
                //Mark the Logout request as done
                task.runnable.thread.receiver.logoutDone = true;

                task.runnable.thread.receiver.database.deleteLogout(Integer.valueOf(((JSONObject) this.records.get(this.records.size() - 1)).getString("logout_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
