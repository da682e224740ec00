package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class QuestionRequest extends c.a.a.v.l {
    final ArrayList questions;

    @Override
    protected Map<String, String> o() {
        Map<String, String> params = new HashMap();
        params.put("data", ((JSONObject) questions.get(questions.size() - 1)).toString());
        return params;
    }

    QuestionRequest(QuestionPollTask questionPollTask, int method, String url, c.a.a.o.b listener, c.a.a.o.a errorListener, ArrayList questions) {
        super(method, url, listener, errorListener);
        this.questions = questions;
    }
}
