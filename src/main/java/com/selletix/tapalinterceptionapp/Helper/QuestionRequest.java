/*
 * Volley string request for a survey answer upload whose form body carries one field, data,
 * holding the JSON text of the last answer in the given list.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class QuestionRequest extends StringRequest {
    final ArrayList questions;

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        // An empty list would throw here; the poll task builds a request only for a non-empty
        // list.
        params.put("data", ((JSONObject) questions.get(questions.size() - 1)).toString());
        return params;
    }

    QuestionRequest(QuestionPollTask questionPollTask, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ArrayList questions) {
        super(method, url, listener, errorListener);
        this.questions = questions;
    }
}
