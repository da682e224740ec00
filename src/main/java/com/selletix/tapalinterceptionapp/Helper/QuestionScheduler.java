/*
 * Runnable posted to the worker looper that starts the receiver's timer, running a new
 * QuestionPollTask immediately and then every intervalMillis at fixed rate.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.os.Handler;

class QuestionScheduler implements Runnable {
    final QuestionLooperThread thread;
    final Handler handler;

   QuestionScheduler(QuestionLooperThread thread, Handler handler) {
        this.thread = thread;
        this.handler = handler;
    }

    @Override
    public void run() {
        thread.receiver.timer.scheduleAtFixedRate(new QuestionPollTask(this), 0, thread.receiver.intervalMillis);
    }
}
