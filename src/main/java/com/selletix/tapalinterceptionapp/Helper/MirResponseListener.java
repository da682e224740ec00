/*
 * Handles a MIR reply. If the body parses as a JSON object with a state key, it deletes the newest
 * MIR row by its mir_id. It always sets responded afterwards so the poll thread moves on.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class MirResponseListener implements Response.Listener<String> {
    final MirPollTask task;
     final  ArrayList records;
    MirResponseListener( MirPollTask task,  ArrayList records) {
        super();
        this.task = task;
        this.records = records;
    }

    @Override
    public void onResponse(String response) {
        try{
            // A body that is not a JSON object throws JSONException, which is reported with the
            // stored name and uId. The row is kept and resent on the next tick.
            JSONObject result = new JSONObject(response);
            //If the JSON object has the state property, remove record from the Mir table
            if(result.has("state")){
                task.runnable.thread.receiver.database.deleteMir(Integer.valueOf(((JSONObject)this.records.get(this.records.size() - 1)).getString("mir_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String un = task.runnable.thread.receiver.preferences.getString("name", "N/A");
            String uId = task.runnable.thread.receiver.preferences.getString("uId", "N/A");
            task.runnable.thread.receiver.errorReporter.pushError(Log.getStackTraceString(e),uId,un, task.runnable.thread.receiver.requestQueue);
        }
        task.runnable.thread.receiver.responded = true;
    }
}
