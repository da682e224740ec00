/*
 * Volley string request for a packaging upload whose form body carries one field, data, holding
 * the JSON text of the last record in the given list.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class PackagingRequest extends StringRequest {
    final ArrayList packagingList;

    PackagingRequest(PackagingPollTask pollTask, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ArrayList packagingList) {
        super(method, url, listener, errorListener);
        this.packagingList = packagingList;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        // An empty list would throw here; the poll task builds a request only for a non-empty
        // list.
        params.put("data", ((JSONObject) packagingList.get(packagingList.size() - 1)).toString());
        return params;
    }
}
