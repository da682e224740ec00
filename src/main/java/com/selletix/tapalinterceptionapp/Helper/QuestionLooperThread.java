/*
 * Background thread that gives the survey answer upload its own Looper and, two seconds after
 * starting, posts a QuestionScheduler that starts the polling timer.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class QuestionLooperThread extends Thread {
    final QuestionReciever receiver;
    final Intent intent;

    QuestionLooperThread(QuestionReciever receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        Looper.prepare();
        Handler h = new Handler();
        h.postDelayed(new QuestionScheduler(this, h), 2000L);
        // Blocks here until LooperQuitTask quits this thread's looper, after which run() returns
        // and the thread ends.
        Looper.loop();
    }
}
