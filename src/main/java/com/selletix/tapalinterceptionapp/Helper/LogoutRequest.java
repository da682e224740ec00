/*
 * Builds the logout POST form from the newest pending logout row, sending only its userid and
 * time.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class LogoutRequest extends StringRequest {
    final ArrayList records;
    LogoutRequest( LogoutPollTask task, int method, String url, Response.Listener<String> logoutResponseListener, Response.ErrorListener logoutErrorListener, ArrayList records) {
        super(method, url, logoutResponseListener, logoutErrorListener);
        this.records = records;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the last list element is read. If reading time fails, userid is already in the map
        // and is sent alone.
        try {

            // Add data to the request
            params.put("userid", ((JSONObject) records.get(records.size() - 1)).getString("userid"));
            params.put("time", ((JSONObject) records.get(records.size() - 1)).getString("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
