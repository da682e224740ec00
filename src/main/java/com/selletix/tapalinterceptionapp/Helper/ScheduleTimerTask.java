/*
 * Runs once on the looper thread's handler and starts the receiver's timer, which runs an
 * UploadTask at once and then every interval milliseconds.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.os.Handler;

class ScheduleTimerTask implements Runnable
{
ShelfLooperThread looperThread;
Handler handler;
ScheduleTimerTask(ShelfLooperThread looperThread,Handler handler){

    this.looperThread=looperThread;
    this.handler=handler;

}

    @Override
    public void run() {

        looperThread.receiver.timer.scheduleAtFixedRate(new UploadTask(this), 0, looperThread.receiver.interval);

    }
}
