/*
 * Worker thread that prepares its own looper and posts MirScheduleRunnable with a 2000 ms delay.
 * It then loops until MirQuitLooperTask, posted through the same handler, quits it.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class MirThread extends Thread {
    final MIRReciever receiver;
    final Intent intent;
    
    MirThread( MIRReciever receiver, Intent intent) {
        super();
        this.receiver = receiver;
        this.intent = intent;
    }
    @Override
    public void run() {
        Looper.prepare();

        final Handler handler = new Handler();

        handler.postDelayed(new MirScheduleRunnable(this, handler), 2000L);

        Looper.loop();
    }
}
