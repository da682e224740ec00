/*
 * Runs on every timer tick for the MIR upload. It reads pending MIR rows, sends the newest as one
 * POST and blocks the timer thread until either listener sets responded. When no rows remain, it
 * cancels the timer, stops the queue, clears ProductCatalog.mirUploading and marks MIR sync done.
 * It then broadcasts the intent if all sync flags are set, and quits the worker looper. At most
 * one row is removed per tick.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class MirPollTask extends TimerTask {
    final MirScheduleRunnable runnable;

    MirPollTask( MirScheduleRunnable runnable) {
        super();
        this.runnable = runnable;
    }
    @Override
    public void run() {
        //Get queue_events
        final ArrayList<JSONObject> records = this.runnable.thread.receiver.database.getMirs();

        //Set pending count
        this.runnable.thread.receiver.pendingCount = records.size();

        //Stop broadcasting if there is no mir exported
        if(records.size() != 0){
            // The retry policy set below gives a 150000 ms timeout, one retry and a backoff
            // multiplier of 1.0, so an unresponsive server can hold this tick for several minutes
            // before the error listener releases it.
            try {

                //Set responded to false
                this.runnable.thread.receiver.responded = false;

                //Create request
                final Request mirRequest = new MirRequest(this, Request.Method.POST, "http://sync.example/mir", new MirResponseListener(this, records), new MirErrorListener(this), records);
                //Set Timeout policy
                mirRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

                //Add request to queue
                this.runnable.thread.receiver.requestQueue.add(mirRequest);

            } catch (Exception f) {
                Log.d("WEBSERVICE2","re trying with 15 parameters---"+f.getMessage());
            }
            // Checks every 10 seconds. Timer uses a single thread, so later ticks wait until this
            // loop exits and requests never overlap.
            while(!this.runnable.thread.receiver.responded){
                try {
                    Thread.sleep(10000);
                    Log.d("result1", "--->");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    String un = this.runnable.thread.receiver.preferences.getString("name", "N/A");
                    String uId = this.runnable.thread.receiver.preferences.getString("uId", "N/A");
                    // An interrupt is reported with the stored name and uId, and the loop goes on
                    // waiting.
                    this.runnable.thread.receiver.errorReporter.pushError(Log.getStackTraceString(e),uId,un, this.runnable.thread.receiver.requestQueue);
                }
            }
            // Rows existed this tick, so MIR sync is not finished yet.
            SyncFlags.mirSynced = false;
        } else {

            Log.d("responserunNot", "MIRReciever");
            //Stop broadcasting
            this.runnable.thread.receiver.timer.cancel();
            // The timer is cancelled from inside its own task, which lets this tick finish while
            // preventing later ones.
            this.runnable.thread.receiver.requestQueue.stop();

            //Clear MIR pending flag
            ProductCatalog.mirUploading = false;

            //Set MIR Status to true
            SyncFlags.mirSynced = true;

            //Broadast to notify end
            if (SyncFlags.allSyncsFinished())
            {

                // Sent only when allSyncsFinished returns true, after mirSynced has just been set.
                AppEventBus.getInstance().broadcast(this.runnable.thread.intent);
                Log.d("responserunNot","isFinishedMIRReciever");
            }
        //Quit Looper
        this.runnable.handler.removeCallbacks(this.runnable.thread.receiver.worker);
        // Posted through the worker's handler so that Looper.myLooper() resolves to MirThread's
        // looper.
        this.runnable.handler.post(this.runnable.thread.receiver.new MirQuitLooperTask());
        }
    }
}
