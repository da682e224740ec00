/*
 * Handles the server reply to a survey answer upload: parses it as JSON and, when it has a state
 * key, deletes the uploaded answer so that the next tick sends the next one.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

class QuestionResponseListener implements Response.Listener<String> {
    final QuestionPollTask pollTask;
    final ArrayList questions;

    QuestionResponseListener(QuestionPollTask questionPollTask, ArrayList questions) {
        pollTask = questionPollTask;
        this.questions = questions;
    }

    @Override
    public void onResponse(String response) {
        try {

            JSONObject obj = new JSONObject(response);
            // Only the presence of the key counts; its value is not checked.
            boolean state = obj.has("state");
            if (state) {
                // question_id is read as a string and parsed to an Integer; the answer is the
                // list's last element, the same one getParams sent.
                pollTask.scheduler.thread.receiver.dataStore.deleteQuestion(Integer.valueOf(((JSONObject) questions.get(questions.size() - 1)).getString("question_id")));
            }


        } catch (JSONException e) {
            // Malformed JSON or a missing question_id leaves the answer stored, so it is sent
            // again on a later tick.
            e.printStackTrace();
            String name = pollTask.scheduler.thread.receiver.prefs.getString("name", "N/A");
            String uId = pollTask.scheduler.thread.receiver.prefs.getString("uId", "N/A");
            pollTask.scheduler.thread.receiver.errorReporter.pushError(Log.getStackTraceString(e), uId, name, pollTask.scheduler.thread.receiver.requestQueue);
        }

    }

}
