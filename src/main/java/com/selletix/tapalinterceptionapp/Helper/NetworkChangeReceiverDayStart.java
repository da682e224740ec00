/*
 * Uploads queued day-start rows whenever this receiver fires with the network up and no day-start
 * upload is running. A worker thread with its own Looper waits 2 seconds, then schedules a
 * TimerTask every 10 seconds. Each tick sends the last row of getDayStarts(), waits 8 seconds,
 * reads readDayStartResponse() and deletes the row the server confirms. There is a single send per
 * tick with no second attempt. An empty list stops the timer, the worker's loop and the Volley
 * queue, and it clears ProductCatalog.dayStartUploading so that a later broadcast can start again.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.ServerApi;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps upload state in fields shared by onReceive on the main thread and the TimerTask on the
 * Timer's thread.
 */
public class NetworkChangeReceiverDayStart extends BroadcastReceiver {
    private SharedPreferences prefs;
    Thread worker;
    int recordId;
    /**
     * The row being sent, split on ", ", with the numeric id at index 0.
     */
    String[] recordParts;
    int listSize;
    PreferenceManager2 connectionManager;
    TapalDatabaseHelper dbHelper;
    ServerApi webService;
    Timer timer;
    RequestQueue requestQueue;
    /**
     * Milliseconds between tick starts; each tick's 8-second sleep fits inside this period, and
     * Timer runs ticks one at a time.
     */
    int period = 10000;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        connectionManager = PreferenceManager2.getInstance(context);
        dbHelper = new TapalDatabaseHelper(context);
        webService = new ServerApi();
        new Timer();
        timer = new Timer();
        requestQueue = Volley.newRequestQueue(context);
        Log.d("Helper", "---" + connectionManager.isNetworkAvailable());
        // Preferences give the "name" and "uId" sent with error reports, defaulting to "N/A".
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        try {


            if (connectionManager.isNetworkAvailable()) {
                // Requires a non-null list and no day-start upload already running; the static
                // flag is set before the thread starts, so a repeated broadcast does nothing.
                if (dbHelper.getDayStarts() != null && !ProductCatalog.dayStartUploading) {
                    ProductCatalog.dayStartUploading = true;
                    worker = new Thread() {
                        public void run() {
                            // Required before new Handler() on this thread, which binds to the
                            // current thread's Looper.
                            Looper.prepare();
                            Handler timed = new Handler();
                            // The first tick runs about 2 seconds after the broadcast, since the
                            // timer's own delay is 0.
                            timed.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // Re-read on every tick so that confirmed deletions
                                            // and new rows are seen.
                                            ArrayList<String> dayStartList = dbHelper.getDayStarts();
                                            listSize = dayStartList.size();
                                            if (dayStartList.size() != 0) {
                                                // With four rows, index 3 is sent; after it is
                                                // deleted, the next tick sends index 2.
                                                recordParts = dayStartList.get(listSize - 1).split(", ");
                                                recordId = Integer.parseInt(recordParts[0]);
                                                try {
                                                    // Sends the id plus 14 values, so a row needs 15
                                                    // parts, 0 to 14; parts 8 and 9 are joined back with
                                                    // ", " because that value contains the separator. If
                                                    // this throws, the error is only printed and the
                                                    // tick still waits and reads a reply.
                                                    webService.sendDayStart(
                                                            recordId,
                                                            recordParts[1],
                                                            recordParts[2],
                                                            recordParts[3],
                                                            recordParts[4],
                                                            recordParts[5],
                                                            recordParts[6],
                                                            recordParts[7],
                                                            recordParts[8] + ", " + recordParts[9],
                                                            recordParts[10],
                                                            recordParts[11],
                                                            recordParts[12],
                                                            recordParts[13],
                                                            recordParts[14],
                                                            requestQueue);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Gives the queued Volley request 8 seconds before
                                                    // the reply is read.
                                                    Thread.sleep(8000);
                                                    Log.d("result1", "--->");
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                    String Uname = prefs.getString("name", "N/A");
                                                    String Uid = prefs.getString("uId", "N/A");
                                                    webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                }
                                                Log.d("result3", "--->");
                                                // "5,success" splits into "5" and "success", so
                                                // day-start row 5 is deleted; any other reply leaves
                                                // the row to be sent again on the next tick.
                                                String webResponse = webService.readDayStartResponse();
                                                if (webResponse != null && webResponse.contains(",") && webResponse.split(",")[1].equals("success")) {
                                                    String dayStartId = webResponse.split(",")[0];
                                                    dbHelper.deleteDayStart(Integer.parseInt(dayStartId));
                                                    // Sums the day-start and restock rows into one
                                                    // pending count.
                                                    ProductCatalog.pendingRestockCount = dbHelper.getEntryCount("daystart") + dbHelper.getEntryCount("restock");

                                                } else {
                                                    Log.d("result", "No");
                                                }
                                                // Marks this upload unfinished while rows remain;
                                                // only the empty-list branch sets it true.
                                                SyncFlags.dayStartSynced = false;
                                            } else {
                                                Log.d("responserunNot", "NetworkChangeReceiverDayStart");
                                                ProductCatalog.pendingRestockCount = dbHelper.getEntryCount("daystart") + dbHelper.getEntryCount("restock");
                                                // Cleanup: stop the ticks, end the worker's Looper
                                                // so its thread exits, stop the queue and clear the
                                                // uploading flag.
                                                timer.cancel();
                                                timed.getLooper().quitSafely();
                                                requestQueue.stop();
                                                ProductCatalog.syncProgress = 0;
                                                ProductCatalog.dayStartUploading = false;
                                                SyncFlags.dayStartSynced = true;
                                                // When SyncFlags.allSyncsFinished() returns true,
                                                // the receiver's intent is broadcast again through
                                                // AppEventBus.
                                                if (SyncFlags.allSyncsFinished()) {
                                                    AppEventBus.getInstance().broadcast(intent);
                                                    Log.d("responserunNot", "isFinishedNetworkChangeReceiverDayStart");
                                                }

                                            }
                                        }
                                    }, 0, period);
                                }
                            }, 2000);
                            Looper.loop();
                        }

                    };
                    worker.start();
                    // This skips the "No Data" log, which is reached only when the network is down
                    // or getDayStarts() returns null, or an upload cycle is still running.
                    return;
                }
            } else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            Log.d("No Data", "----");
        } catch (Exception e) {
            // Only failures on the receiver's own thread land here; exceptions in the worker or
            // timer task occur on other threads.
            e.printStackTrace();
            Log.d("Message---", String.valueOf(e.getMessage()));
            String Uname = prefs.getString("name", "N/A");
            String Uid = prefs.getString("uId", "N/A");
            webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);

        }

    }

}
