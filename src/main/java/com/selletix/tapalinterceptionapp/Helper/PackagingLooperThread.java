/*
 * Background thread that gives the packaging upload its own Looper and, two seconds after
 * starting, posts a PackagingScheduler that starts the polling timer.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class PackagingLooperThread extends Thread {
    final PackagingReciever receiver;
    final Intent intent;

    PackagingLooperThread(PackagingReciever receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        Looper.prepare();
        Handler h = new Handler();
        h.postDelayed(new PackagingScheduler(this, h), 2000L);
        // Blocks here until LooperQuitTask quits this thread's looper, after which run() returns
        // and the thread ends.
        Looper.loop();
    }
}
