/*
 * Handles a failed survey answer upload by only logging the Volley error message; the poll task
 * passed to the constructor is not kept.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class QuestionErrorListener implements Response.ErrorListener {
    QuestionErrorListener(QuestionPollTask questionPollTask) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {


        Log.d("Error.Response", "---" + error.getMessage());
    }
}
