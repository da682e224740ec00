package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class LogoutThread extends Thread {
    final LogoutReceiver receiver;
    final Intent intent;
    
    LogoutThread( LogoutReceiver reciever, Intent intent) {
        super();
        this.receiver = reciever;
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
