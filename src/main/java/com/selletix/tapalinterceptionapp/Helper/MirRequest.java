/*
 * Sends the newest pending MIR row as a single form field, data, holding that row's JSON text.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class MirRequest extends StringRequest {
    final  ArrayList records;
    MirRequest( MirPollTask task, int method, String url, Response.Listener<String> mirResponseListener, Response.ErrorListener mirErrorListener,  ArrayList records) {
        super(method, url, mirResponseListener, mirErrorListener);
        this.records = records;
    }

    @Override
    protected Map<String, String> getParams() {
        // Only the last element is sent. With three pending rows, the third goes now and the
        // others follow on later ticks, each after a successful delete.
        Map<String, String> params = new HashMap<String, String>();
        // Add data to the request
        params.put("data", this.records.get(this.records.size() -1).toString());

        return params;
    }
}
