/*
 * On each broadcast, checks connectivity and the stored location list, then starts a thread with
 * its own looper. After 5 seconds that thread schedules a Timer task that first runs 1 second
 * later and then repeats every 20 seconds. Each run takes the newest stored record, splits it into
 * fields, sends it through ServerApi and deletes it on success. Once the list is empty, the task
 * cancels the timer and stops the request queue. It then sets the sync flags and, if every sync
 * has finished, broadcasts the original intent on AppEventBus. Finally it quits the looper so the
 * thread ends. The timer, queue and parsed-record fields are instance state that the timer thread
 * reads and writes.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.ServerApi;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class locationReceiver extends BroadcastReceiver {
    /**
     * Shared by onReceive, the delayed runnable and the task; cancelled in the branch where no
     * locations remain.
     */
    Timer timer;
    /**
     * Written on the timer thread by each run, holding that run's parsed record, id and list size.
     */
    String recordFields[];
    RequestQueue requestQueue;
    Thread worker;
    PreferenceManager2 prefs;
    TapalDatabaseHelper store;
    ServerApi uploader;
    /**
     * Period between runs in milliseconds; the first run comes 1 s after scheduling.
     */
    int intervalMillis = 20000;
    int listSize;
    int recordId;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        prefs = PreferenceManager2.getInstance(context);
        store = new TapalDatabaseHelper(context);
        uploader = new ServerApi();
        Timer myTimer = new Timer();
        timer = new Timer();

        // One queue per broadcast, stopped together with the timer once nothing is left to send.
        requestQueue = Volley.newRequestQueue(context);


        Log.d("Helper", "---" + prefs.isNetworkAvailable());


        try {
            if (prefs.isNetworkAvailable()) {
                // Only a null result skips the worker. An empty list still starts it, and the
                // first timer run then goes straight to the shutdown branch.
                if (store.getUserLocations() != null) {

                    worker = new LocationThread(intent);
                    worker.start();
                } else {
                    Log.d("No Data", "----");

                }
            } else {
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                Log.d("No Data", "----");
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Message---", String.valueOf(e.getMessage()));

        }

    }

    private class LocationThread extends Thread {
        Intent intent;
        LocationThread(Intent intent){
            this.intent = intent;
        }

        public void run() {
            Looper.prepare();//prepare looper in current thread
            // Handler() binds to the current thread's looper, so Looper.prepare must run first or
            // this constructor throws.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedTaskRunnable(this, handler),5*1000);//schedule the task to run after 5 seconds
            // Blocks here processing messages until QuitLooperRunnable quits this looper.
            Looper.loop();
        }
    }
    private class DelayedTaskRunnable implements Runnable{
        final LocationThread thread;
        final Handler handler;
        DelayedTaskRunnable(LocationThread thread, Handler handler){
            this.thread = thread;
            this.handler = handler;
        }

        public void run() {
            TimerTask timerTask = new LocationCheckTask(this);
            // The Timer runs the task on its own thread, not on this looper's thread; the handler
            // is used only later to post the quit.
            timer.scheduleAtFixedRate(timerTask, 1000, intervalMillis);
        }
    }
    // Uploads the newest stored location on each run until none are left
    private class LocationCheckTask extends TimerTask{
        final DelayedTaskRunnable runnable;
        LocationCheckTask(DelayedTaskRunnable runnable){
            this.runnable = runnable;
        }

        public void run() {
            ArrayList<String> stringLocations = store.getUserLocations();
            listSize = stringLocations.size();
            if (listSize != 0) {

                // Uses the last entry. Each entry must split on ", " into at least 11 parts, with
                // an integer record id first; parts 4 and 5 are joined with a space into one
                // argument.
                recordFields = stringLocations.get(listSize -1).split(", ");
                recordId = Integer.parseInt(recordFields[0]);
                try {
                    uploader.sendLocation(recordFields[1], recordFields[2], recordFields[3], recordFields[4] + " " + recordFields[5], recordFields[6], recordFields[7], recordFields[8], recordFields[9], recordFields[10], requestQueue);

                    try {
                        String result = uploader.getResult();
                        if (result != null) {
                            // Only "success" deletes the record. A null or any other result keeps
                            // it stored, so the next run retries the same entry.
                            if (result.equals("success")) {
                                store.deleteUserLocation(recordId);
                                ProductCatalog.locationsLeft = store.getUserLocations().size();
                            } else if (result.equals("failed")) {


                            }

                        } else {
                            Log.d("result", "No");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }


                } catch (Exception ex) {
                    try {
                        // Pauses the timer thread for 8 s. The record stays stored, so a later run
                        // retries it.
                        Thread.sleep(8 * 1000);

                        Log.d("result1", "--->");

                    } catch (Exception ex1) {
                        ex1.printStackTrace();

                    }

                    Log.d("result3", "--->");
                }
                // Cleared after every run that found data, so the flag becomes true only after a
                // run finds the store empty.
                SyncFlags.locationsSynced = false;

            } else {
                Log.d("responserunNo", "LocationReceiver");
                // Cancelling from inside a running task is allowed: this run finishes and no later
                // runs are scheduled.
                timer.cancel();
                requestQueue.stop();
                ProductCatalog.pendingLocationCount = 0;
                SyncFlags.locationsSynced = true;
                // The intent is broadcast only when every tracked sync reports finished, not just
                // the location sync.
                boolean isSyncedAll = SyncFlags.allSyncsFinished();
                if(isSyncedAll) {
                    AppEventBus.getInstance().broadcast(runnable.thread.intent);
                    Log.d("responserunNot", "LocationReceiver");
                }
                runnable.handler.removeCallbacks(worker);
                // Posted through the handler so the quit runs on the worker thread. There
                // Looper.myLooper() returns that thread's looper, Looper.loop returns and the
                // thread exits.
                runnable.handler.post(new QuitLooperRunnable());
            }

        }
    }

    class QuitLooperRunnable implements Runnable{
        public void run(){
            Looper.myLooper().quit();
        }
    }
}
