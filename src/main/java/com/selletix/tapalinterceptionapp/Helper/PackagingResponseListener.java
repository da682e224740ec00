/*
 * Handles the server reply to a packaging upload: parses it as JSON and, when it has a state key,
 * deletes the uploaded record so that the next tick sends the next one.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class PackagingResponseListener implements Response.Listener<String> {
    final PackagingPollTask pollTask;
    final ArrayList packagingList;

    PackagingResponseListener(PackagingPollTask pollTask, ArrayList packagingList) {
        this.pollTask = pollTask;
        this.packagingList = packagingList;
    }

    @Override
    public void onResponse(String response) {
        try {

            Log.d("ResponsePackge---", response);

            JSONObject obj = new JSONObject(response);
            // Only the presence of the key counts; its value is not checked.
            boolean state = obj.has("state");
            if (state) {
                // package_id is read as a string and parsed to an Integer; the record is the
                // list's last element, the same one getParams sent.
                pollTask.scheduler.thread.receiver.dataStore.deletePackaging(Integer.valueOf(((JSONObject) packagingList.get(packagingList.size() - 1)).getString("package_id")));
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing package_id leaves the record in the database, so it is
            // sent again on a later tick.
            e.printStackTrace();
            String name = pollTask.scheduler.thread.receiver.prefs.getString("name", "N/A");
            String uId = pollTask.scheduler.thread.receiver.prefs.getString("uId", "N/A");
            pollTask.scheduler.thread.receiver.errorReporter.pushError(Log.getStackTraceString(e), uId, name, pollTask.scheduler.thread.receiver.requestQueue);
        }
    }

}
