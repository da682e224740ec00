/*
 * Runs on every timer tick to upload pending logout rows. It reads them from the database, queues
 * a logout POST and a checkout POST for the newest row, then blocks the timer thread until a
 * checkout listener sets responded. When the list is empty it cancels the timer, stops the request
 * queue and marks logout sync done. It then broadcasts the receiver's intent if every sync flag is
 * set, and asks the worker looper to quit. The receiver's flags are shared with all four
 * listeners.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;

import com.android.volley.Request;

class LogoutPollTask extends TimerTask {
    final LogoutScheduleRunnable runnable;

    LogoutPollTask( LogoutScheduleRunnable runnable) {
        super();
        this.runnable = runnable;
    }
    @Override
    public void run() {
        //Get queue_events
        final ArrayList<JSONObject> records = this.runnable.thread.receiver.database.getLogouts();

        //Set pending count
        this.runnable.thread.receiver.pendingCount = records.size();

        //Stop broadcasting if there is no data send
        if(records.size() != 0){
            try {

                //Set responded to false
                this.runnable.thread.receiver.responded = false;
                //Each tick's replies decide anew which of the two removes the row
                this.runnable.thread.receiver.logoutDone = false;
                // Both flags are cleared before either request is queued, so neither listener sees
                // a flag left over from an earlier tick.
                this.runnable.thread.receiver.checkoutDone = false;

                //Create request
                final LogoutRequest logoutRequest = new LogoutRequest(this, Request.Method.POST, "https://sync.example/Logout", new LogoutResponseListener(this, records), new LogoutErrorListener(this), records);

                //Add request to queue
                this.runnable.thread.receiver.requestQueue.add(logoutRequest);

                //Create Checkout request
                final CheckoutRequest checkoutRequest = new CheckoutRequest(this, Request.Method.POST, "https://sync.example/Checkout", new CheckoutResponseListener(this, records), new CheckoutErrorListener(this), records);

                //Add request to queue
                this.runnable.thread.receiver.requestQueue.add(checkoutRequest);
            } catch (Exception f) {
                Log.d("WEBSERVICE2","re trying with 15 parameters---"+f.getMessage());
            }
            // Only the checkout listeners set responded. Timer runs every task on one thread, so
            // later fixed-rate ticks are held back until this loop exits, and only one pair of
            // requests is ever in flight.
            while(!this.runnable.thread.receiver.responded){
                try {
                    Thread.sleep(10000);
                    Log.d("result1", "--->");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //Set Logout Status to false
            SyncFlags.logoutSynced = false;
        } else {

            Log.d("responserunNot", "LogoutReceiver");
            //Stop broadcasting
            this.runnable.thread.receiver.timer.cancel();
            // Cancelling from inside its own task lets this tick finish while preventing further
            // ticks. The queue is stopped after that, so nothing else is added to it.
            this.runnable.thread.receiver.requestQueue.stop();

            //Set Logout Status to true
            SyncFlags.logoutSynced = true;

            //Broadast to notify end
            if (SyncFlags.allSyncsFinished())
            {

                // Sent only when allSyncsFinished returns true, so this receiver alone does not
                // announce completion if other syncs are still pending.
                AppEventBus.getInstance().broadcast(this.runnable.thread.intent);
                Log.d("responserunNot","isFinishedLogoutReceiver");
            }
        //Quit Looper
        this.runnable.handler.removeCallbacks(this.runnable.thread.receiver.worker);
        // Posted through the worker thread's handler, so Looper.myLooper() inside the quit task
        // resolves to that thread's looper, not the timer thread's.
        this.runnable.handler.post(this.runnable.thread.receiver.new LogoutQuitLooperTask());
        }
    }
}
