/*
 * Worker thread with its own looper. It posts LogoutScheduleRunnable two seconds later, then loops
 * until LogoutQuitLooperTask quits the looper. The handler it creates is passed along so that quit
 * can be posted back here.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class LogoutThread extends Thread {
    final LogoutReceiver receiver;
    final Intent intent;
    
    LogoutThread( LogoutReceiver receiver, Intent intent) {
        super();
        this.receiver = receiver;
        this.intent = intent;
    }
    @Override
    public void run() {
        Looper.prepare();

        final Handler handler = new Handler();

        handler.postDelayed(new LogoutScheduleRunnable(this, handler), 2000L);

        Looper.loop();
    }
}
