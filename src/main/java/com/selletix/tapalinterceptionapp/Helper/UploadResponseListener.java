/*
 * Handles the server's reply to an upload. If the reply is a JSON object with a "state" key, the
 * picture that UploadRequest sent, the last one in the list, is deleted by its shelf_picture_id.
 * The next timer run then sends the entry before it. A reply without the key leaves the picture to
 * be sent again. A reply that is not JSON, or an entry without an id, is reported to the server
 * with the user name and id.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class UploadResponseListener implements Response.Listener<String>
{
    final UploadTask uploadTask;
    final ArrayList list;

    UploadResponseListener(UploadTask uploadTask, ArrayList list){
        this.uploadTask=uploadTask;
        this.list=list;
    }
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Only the presence of the key is checked, not its value.
            if(jsonObject.has("state")) {
                uploadTask.scheduleTask.looperThread.receiver.database.deleteShelfPicture(Integer.valueOf(((JSONObject)list.get(list.size()-1)).getString("shelf_picture_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String name = uploadTask.scheduleTask.looperThread.receiver.preferences.getString("name", "N/A");
            String uId= uploadTask.scheduleTask.looperThread.receiver.preferences.getString("uId","N/A");
            uploadTask.scheduleTask.looperThread.receiver.errorReporter.pushError(Log.getStackTraceString(e),uId,name,uploadTask.scheduleTask.looperThread.receiver.requestQueue);
        }
    }
}
