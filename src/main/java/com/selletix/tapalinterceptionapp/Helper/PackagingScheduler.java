/*
 * Runnable posted to the worker looper that starts the receiver's timer, running a new
 * PackagingPollTask immediately and then every intervalMillis at fixed rate.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.os.Handler;

class PackagingScheduler implements Runnable {
    final PackagingLooperThread thread;
    final Handler handler;

    PackagingScheduler(PackagingLooperThread thread, Handler handler) {
        this.thread = thread;
        this.handler = handler;
    }

    @Override
    public void run() {
        thread.receiver.timer.scheduleAtFixedRate(new PackagingPollTask(this), 0, thread.receiver.intervalMillis);
    }
}
