/*
 * Runs on the receiver's Timer thread every intervalMillis and reaches shared state through
 * scheduler.thread.receiver. A non-empty list queues one POST for the last answer, whose listener
 * deletes it on success, then sleeps ten seconds. An empty list cancels the timer, stops the
 * queue, sets questionSynced and posts a quit task to the worker looper.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

import com.android.volley.Request;

// Each tick uploads the newest pending survey answer; once none remain the timer stops and the looper quits.
class QuestionPollTask extends TimerTask {
    final QuestionScheduler scheduler;

   QuestionPollTask(QuestionScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        final ArrayList questions = scheduler.thread.receiver.dataStore.getQuestions();
        // Holds the list size seen by the latest tick.
        scheduler.thread.receiver.pendingCount = questions.size();

        if (questions.size() != 0) {

            try {
                scheduler.thread.receiver.requestSucceeded = false;
                // No retry policy is set here, so Volley's default timeout and retry count apply.
                QuestionRequest req = new QuestionRequest(this, Request.Method.POST, "https://survey-sync.example/CustomerSurvey", new QuestionResponseListener(this, questions), new QuestionErrorListener(this), questions);
                Log.d("Error.Response", "---" + req);
                scheduler.thread.receiver.requestQueue.add(req);
            } catch (Exception e) {
                Log.d("WEBSERVICE2", "re trying with 15 parameters---" + e.getMessage());
            }


            if (!scheduler.thread.receiver.requestSucceeded) {

                try {
                    // This sleep holds the Timer thread; with scheduleAtFixedRate, ticks that fall
                    // behind run back to back to catch up.
                    Thread.sleep(10000);

                    Log.d("result1","--->");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Cleared on each non-empty tick, so the flag is true only after a tick has found no
            // answers.
            SyncFlags.questionSynced = false;
        } else {

            Log.d("responserunNot", "QuestionReciever");
            scheduler.thread.receiver.timer.cancel();
            scheduler.thread.receiver.requestQueue.stop();
            SyncFlags.questionSynced = true;
            // The intent is rebroadcast only when SyncFlags.allSyncsFinished() holds.
            if(SyncFlags.allSyncsFinished()) {
                AppEventBus.getInstance().broadcast(scheduler.thread.intent);
                Log.d("responserunNot", "isFinishedQuestionReciever");
            }
            // handler is bound to the worker thread's looper, so the quit task runs on that thread
            // and ends its Looper.loop().
            scheduler.handler.removeCallbacks(scheduler.thread.receiver.workerThread);
            scheduler.handler.post(scheduler.thread.receiver.new LooperQuitTask());
        }
    }
}
