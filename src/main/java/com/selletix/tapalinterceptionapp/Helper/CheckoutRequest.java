/*
 * Builds the checkout POST form from the newest pending logout row. The last list element is cast
 * to JSONObject, and its userid, xcoordinate, ycoordinate and time become form fields.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class CheckoutRequest extends StringRequest {
    final ArrayList records;
    CheckoutRequest( LogoutPollTask task, int method, String url, Response.Listener<String> checkoutResponseListener, Response.ErrorListener checkoutErrorListener, ArrayList records) {
        super(method, url, checkoutResponseListener, checkoutErrorListener);
        this.records = records;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Always reads the last element, so with records [A, B] only B is sent. An empty list
        // would throw IndexOutOfBoundsException, caught below, but the poll task only builds this
        // request when the list is non-empty.
        try {
            // Add data to the request
            params.put("userid", ((JSONObject) records.get(records.size() - 1)).getString("userid"));
            params.put("xcoordinate", ((JSONObject) records.get(records.size() - 1)).getString("xcoordinate"));
            params.put("ycoordinate", ((JSONObject) records.get(records.size() - 1)).getString("ycoordinate"));
            params.put("time", ((JSONObject) records.get(records.size() - 1)).getString("time"));
        } catch (Exception e) {
            // If a key is missing, the fields put before the failure stay in the map and the
            // request is sent with only those.
            e.printStackTrace();
        }
        return params;
    }
}
