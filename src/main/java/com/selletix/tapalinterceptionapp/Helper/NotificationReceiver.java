/*
 * Opens AlertDialogActivity every three hours, starting three hours after the first broadcast in
 * this process. A worker thread with its own looper waits out that first interval, hands the
 * repeating work to a shared static timer, then quits its looper so the thread ends while the
 * timer keeps firing.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selletix.tapalinterceptionapp.AlertDialogActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * 10,800,000 ms is 3 × 60 × 60 × 1000, three hours; it serves as both the first delay and the
     * repeat period.
     */
    int intervalMillis = 10800000;
    /**
     * Static, so one schedule serves every instance in the process, and being non-null marks that
     * it has started.
     */
    static Timer scheduler;
    Thread worker;
    private final String tag = NotificationReceiver.class.getCanonicalName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        new Timer();
        // The first broadcast of the process starts the worker thread and timer; a repeated one
        // starts none. The timer is not cancelled in this class.
        if (scheduler != null) {
            return;
        }
        scheduler = new Timer();
        try {
            worker = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduler.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, AlertDialogActivity.class);
                                    // NEW_TASK lets an activity start from a receiver's
                                    // non-activity context; CLEAR_TOP closes activities above an
                                    // existing AlertDialogActivity in its task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }
                            }, 0, intervalMillis);
                            Looper.myLooper().quit();
                        }
                    }, intervalMillis);
                    Looper.loop();
                }
            };
            worker.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "onReceive: Error [" + e.getMessage() + "]");
        }
    }
}
