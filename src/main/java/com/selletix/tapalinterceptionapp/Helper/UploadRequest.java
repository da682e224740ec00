/*
 * Volley form POST that holds the pending picture list and sends one entry, as JSON text, in the
 * form field "data"; Volley calls getParams when it builds the body.
 */
package com.selletix.tapalinterceptionapp.Helper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadRequest extends StringRequest{

    /**
     * Must not be empty: getParams reads index size()-1, which is -1 for an empty list. UploadTask
     * only sends when the size is not zero.
     */
    final ArrayList data;

    UploadRequest(UploadTask uploadTask,int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,ArrayList data){
        super(method, url, listener, errorListener);
        this.data=data;
    }

    // only the last pending picture is sent with each request
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", ((JSONObject)data.get(data.size()-1)).toString() );
        return params;
    }
}
