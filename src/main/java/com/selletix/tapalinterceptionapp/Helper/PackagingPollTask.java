/*
 * Runs on the receiver's Timer thread every intervalMillis and reaches all shared state
 * (dataStore, requestQueue, timer, prefs, flags) through scheduler.thread.receiver. A non-empty
 * list queues one POST whose response listener deletes the sent record on success, then the tick
 * sleeps ten seconds. An empty list cancels the timer, stops the queue, sets the sync flags and
 * posts a quit task to the worker looper.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

// Each tick uploads the newest pending packaging record; once none remain the timer stops and the looper quits.
class PackagingPollTask extends TimerTask {
    final PackagingScheduler scheduler;

    PackagingPollTask(PackagingScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        final ArrayList packagingList = scheduler.thread.receiver.dataStore.getPackagings();
        // Holds the list size seen by the latest tick.
        scheduler.thread.receiver.pendingCount = packagingList.size();

        if (packagingList.size() != 0) {
            try {
                scheduler.thread.receiver.requestSucceeded = false;
                // The request body and the response listener both use the last element of this
                // same list, so the record sent is the one deleted.
                Request request = new PackagingRequest(this, Request.Method.POST, "https://survey-sync.example/packaging", new PackagingResponseListener(this, packagingList), new PackagingErrorListener(this), packagingList);
                // Timeout of 150 seconds, one retry, and a backoff multiplier of 1.0, so the retry
                // waits just as long.
                request.setRetryPolicy(new DefaultRetryPolicy(150 * 1000, 1,

                        1.0F));

                scheduler.thread.receiver.requestQueue.add(request);
            } catch (Exception e) {
                Log.d("WEBSERVICE2", "re trying with 15 parameters---" + e.getMessage());
            }


            if (!scheduler.thread.receiver.requestSucceeded) {

                try {
                    // This sleep holds the Timer thread; with scheduleAtFixedRate, ticks that fall
                    // behind run back to back to catch up.
                    Thread.sleep(10000);

                    Log.d("result1", "--->");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    String name = scheduler.thread.receiver.prefs.getString("name", "N/A");
                    String uId = scheduler.thread.receiver.prefs.getString("uId", "N/A");
                    scheduler.thread.receiver.errorReporter.pushError(Log.getStackTraceString(e), uId, name, scheduler.thread.receiver.requestQueue);
                }
            }

            // Cleared on each non-empty tick, so the flag is true only after a tick has found no
            // records.
            SyncFlags.packagingSynced = false;
        } else {
            Log.d("responserunNot", "PackagingReciever");
            // Cancelling the timer stops further ticks; stopping the queue halts Volley dispatch
            // for this receiver's queue.
            scheduler.thread.receiver.timer.cancel();
            scheduler.thread.receiver.requestQueue.stop();
            ProductCatalog.packagingUploading = false;

            SyncFlags.packagingSynced = true;
            // The intent is rebroadcast only when SyncFlags.allSyncsFinished() holds.
            if (SyncFlags.allSyncsFinished()) {
                AppEventBus.getInstance().broadcast(scheduler.thread.intent);
                Log.d("responserunNot", "isFinishedPackagingReciever");
            }
            // handler is bound to the worker thread's looper, so the quit task runs on that thread
            // and ends its Looper.loop().
            scheduler.handler.removeCallbacks(scheduler.thread.receiver.workerThread);
            scheduler.handler.post(scheduler.thread.receiver.new LooperQuitTask());
        }
    }
}
