/*
 * Runs on MirThread's looper after the two-second delay and schedules MirPollTask at a fixed rate
 * on the receiver's timer. The first tick runs at once, then one every interval milliseconds.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.os.Handler;

class MirScheduleRunnable implements Runnable {
    final MirThread thread;
    final Handler handler;

    MirScheduleRunnable( MirThread thread, Handler handler) {
        super();
        this.thread = thread;
        this.handler = handler;
    }
    @Override
    public void run() {
        // Start broadcasting
        this.thread.receiver.timer.scheduleAtFixedRate(new MirPollTask(this), 0,
                this.thread.receiver.interval);
    }
}
