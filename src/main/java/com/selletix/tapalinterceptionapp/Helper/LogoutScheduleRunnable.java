/*
 * Runs on the worker looper after its delay and schedules LogoutPollTask on the receiver's timer
 * at a fixed rate. The first tick runs at once, then one every interval milliseconds.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.os.Handler;

class LogoutScheduleRunnable implements Runnable {
    final LogoutThread thread;
    final Handler handler;

    LogoutScheduleRunnable( LogoutThread thread, Handler handler) {
        super();
        this.thread = thread;
        this.handler = handler;
    }
    @Override
    public void run() {
        // Start broadcasting
        this.thread.receiver.timer.scheduleAtFixedRate(new LogoutPollTask(this), 0, this.thread.receiver.interval);
    }
}
