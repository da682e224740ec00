package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

class QuestionErrorListener implements c.a.a.o.a {
    QuestionErrorListener(QuestionPollTask questionPollTask) {
    }

    @Override
    public void a(c.a.a.t error) {


        Log.d("Error.Response", "---" + error.getMessage());
    }
}
