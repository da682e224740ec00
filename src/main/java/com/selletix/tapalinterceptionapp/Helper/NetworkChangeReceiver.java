/*
 * Uploads queued non-productive rows to the server when this receiver fires with the network up.
 * It sends one row per timer tick and deletes each row once the server confirms it. onReceive
 * builds the database helper, server client, timer and Volley queue, then starts a worker thread
 * with its own Looper. After a 2-second delay, that worker schedules a TimerTask every 10 seconds
 * on the Timer's thread. Each tick sends the last row of getNonProductives(), waits 8 seconds,
 * reads the reply and deletes the row named with "success". When the list is empty, the task
 * cancels the timer, ends the worker's loop, stops the queue and clears
 * ProductCatalog.nonProductiveUploading, the static flag that keeps a second upload from starting
 * while one runs.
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
 * Keeps upload state in fields because onReceive on the main thread and the anonymous TimerTask on
 * the Timer's thread both read and write it; each onReceive call replaces these objects.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;
    /**
     * Thread whose Looper hosts the delayed scheduling; it stays in Looper.loop() until the
     * empty-list branch calls quitSafely().
     */
    Thread worker;
    /**
     * The row being sent, split on ", "; index 0 holds the numeric record id and the later indexes
     * are the values sent.
     */
    String[] recordParts;
    int recordId;
    /**
     * Row count from the latest read; the row at listSize - 1 is the one sent, so the last row
     * goes out first.
     */
    int listSize;
    PreferenceManager2 connectionManager;
    TapalDatabaseHelper dbHelper;
    ServerApi webService;
    Timer timer;
    RequestQueue requestQueue;
    /**
     * Milliseconds between tick starts; each tick sleeps 8000 ms, and java.util.Timer runs its
     * tasks one at a time, so ticks never overlap even when one runs long.
     */
    int period = 10000;
    /**
     * Set true when the first send throws, because the catch block then does its own wait and read
     * and the later block must skip; this keeps each tick to one readResponse call.
     */
    boolean firstSendFailed = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        connectionManager = PreferenceManager2.getInstance(context);
        dbHelper = new TapalDatabaseHelper(context);
        webService = new ServerApi();
        timer = new Timer();
        timer = new Timer();
        // Preferences supply the user's "name" and "uId" for pushError reports, with "N/A" when a
        // key is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        // A new Volley queue per broadcast; the upload task stops it once no rows remain.
        requestQueue = Volley.newRequestQueue(context);
        Log.d("Helper", "---" + connectionManager.isNetworkAvailable());
        try {


            // With the network down, a toast is shown and no upload is started.
            if (connectionManager.isNetworkAvailable()) {
                // A non-null but empty list still starts the worker; its first tick finds no rows
                // and runs the cleanup branch. The static flag is set before the thread starts, so
                // a quick second broadcast fails this check and does nothing.
                if (dbHelper.getNonProductives() != null && !ProductCatalog.nonProductiveUploading) {
                    ProductCatalog.nonProductiveUploading = true;
                    worker = new Thread() {
                        public void run() {
                            // Handler() with no arguments binds to the calling thread's Looper, so
                            // prepare() must run first on this new thread or the constructor
                            // throws.
                            Looper.prepare();
                            Handler timed = new Handler();
                            // Waits 2 seconds before scheduling; the timer itself starts with no
                            // delay, so the first row goes out about 2 seconds after the
                            // broadcast.
                            timed.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The TimerTask runs on the Timer's own thread, not on this
                                    // Looper thread, so the sleeps below block neither the main
                                    // thread nor this loop.
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // Re-reads the table on every tick so that rows
                                            // deleted after a confirmed send, or added since, are
                                            // seen.
                                            ArrayList<String> nonProductiveList = dbHelper.getNonProductives();
                                            listSize = nonProductiveList.size();
                                            if (nonProductiveList.size() != 0) {
                                                // Takes the last row; for example, with three rows
                                                // the one at index 2 is sent, and once the server
                                                // confirms it the next tick sends the new last row
                                                // at index 1.
                                                recordParts = nonProductiveList.get(listSize - 1).split(", ");
                                                // Index 0 must be a plain integer; parseInt throws
                                                // on anything else, and this line sits outside the
                                                // try below.
                                                recordId = Integer.parseInt(recordParts[0]);
                                                try {
                                                    // Parts 10 and 11 are joined again with ", " because
                                                    // that value holds ", " itself, and the split cut it
                                                    // in two. For example, an 18-part row sends the id,
                                                    // parts 1–9, "p10, p11" and parts 12–17: 17 values
                                                    // plus the queue. A row with only 17 parts throws
                                                    // on recordParts[17] and falls through to the retry
                                                    // below.
                                                    webService.sendRecord(recordId, recordParts[1], recordParts[2],
                                                            recordParts[3],
                                                            recordParts[4],
                                                            recordParts[5],
                                                            recordParts[6],
                                                            recordParts[7],
                                                            recordParts[8],
                                                            recordParts[9],
                                                            recordParts[10] + ", " + recordParts[11],
                                                            recordParts[12],
                                                            recordParts[13],
                                                            recordParts[14],
                                                            recordParts[15],
                                                            recordParts[16],
                                                            recordParts[17],
                                                            requestQueue
                                                    );
                                                    // Marks a normal send so that the shared
                                                    // wait-and-read block below runs.
                                                    firstSendFailed = false;
                                                } catch (Exception e) {
                                                    // Reports the first send's failure with the stored
                                                    // user name and id before the second attempt.
                                                    String Uname = prefs.getString("name", "N/A");
                                                    String Uid = prefs.getString("uId", "N/A");
                                                    webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                    // Retry with fields 10 and 11 passed separately
                                                    try {
                                                        Log.d("WEBSERVICE", "Re trying with 15 parameters--" + e.getMessage());
                                                        // This call takes the id and parts 1 through 16 as
                                                        // they are, 17 values, so it needs only 17 parts
                                                        // where the first call needs 18.
                                                        webService.sendRecord(recordId, recordParts[1], recordParts[2],
                                                                recordParts[3],
                                                                recordParts[4],
                                                                recordParts[5],
                                                                recordParts[6],
                                                                recordParts[7],
                                                                recordParts[8],
                                                                recordParts[9],
                                                                recordParts[10],
                                                                recordParts[11],
                                                                recordParts[12],
                                                                recordParts[13],
                                                                recordParts[14],
                                                                recordParts[15],
                                                                recordParts[16],
                                                                requestQueue);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    try {
                                                        // Gives the queued Volley request 8 seconds to
                                                        // complete before readResponse() is consulted.
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    // Tells the block after this catch to skip its own
                                                    // wait and read.
                                                    firstSendFailed = true;
                                                    Log.d("result3", "--->");

                                                    // A reply of "42,success" splits on "," into "42"
                                                    // and "success", so row 42 is deleted; a null reply,
                                                    // one without a comma or any other second field
                                                    // leaves the row for the next tick.
                                                    String webResponse = webService.readResponse();
                                                    if (webResponse != null && webResponse.contains(",") && webResponse.split(",")[1].equals("success")) {
                                                        String nonProductiveId = webResponse.split(",")[0];
                                                        dbHelper.deleteNonProductive(Integer.parseInt(nonProductiveId));
                                                        // Sums the non-productive and productive tables, the
                                                        // same total the productive upload writes.
                                                        ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("non_productive") + dbHelper.getEntryCount("productive");

                                                    } else {
                                                        Log.d("result", "No");
                                                    }
                                                }

                                                // Wait-and-read for a send that did not throw; it
                                                // parses the reply the same way as the catch block.
                                                if (!firstSendFailed) {
                                                    try {
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        String Uname = prefs.getString("name", "N/A");
                                                        String Uid = prefs.getString("uId", "N/A");
                                                        // Only the sleep can throw here; an interrupted wait
                                                        // is reported and the reply is still read.
                                                        webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                    }
                                                    Log.d("result3", "--->");
                                                    String webResponse = webService.readResponse();
                                                    if (webResponse != null && webResponse.contains(",") && webResponse.split(",")[1].equals("success")) {
                                                        String nonProductiveId = webResponse.split(",")[0];
                                                        dbHelper.deleteNonProductive(Integer.parseInt(nonProductiveId));
                                                        ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("non_productive") + dbHelper.getEntryCount("productive");

                                                    } else {
                                                        Log.d("result", "No");
                                                    }

                                                }
                                                // Marks this upload unfinished while rows remain;
                                                // only the empty-list branch sets it true.
                                                SyncFlags.nonProductiveSynced = false;
                                            } else {
                                                Log.d("responserunNo", "NetworkChangeReceiver");
                                                // Cleanup once the table is empty: recount, stop the
                                                // timer, end the worker's loop so its thread exits,
                                                // stop the queue and clear the uploading flag so a
                                                // later broadcast can start again.
                                                ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("non_productive") + dbHelper.getEntryCount("productive");
                                                timer.cancel();
                                                // quitSafely makes Looper.loop() in the worker
                                                // return, so that thread ends.
                                                timed.getLooper().quitSafely();
                                                requestQueue.stop();
                                                ProductCatalog.syncProgress = 0;
                                                ProductCatalog.nonProductiveUploading = false;
                                                SyncFlags.nonProductiveSynced = true;
                                                // When SyncFlags.allSyncsFinished() returns true,
                                                // the receiver's own intent is broadcast again
                                                // through AppEventBus.
                                                if (SyncFlags.allSyncsFinished()) {
                                                    AppEventBus.getInstance().broadcast(intent);
                                                    Log.d("responserunNot", "isFinishedNetworkChangeReceiver");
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
                    // or getNonProductives() returns null, or an upload cycle is still running.
                    return;
                }
            } else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            Log.d("No Data", "----");
        } catch (Exception e) {
            // Catches failures on the receiver's thread only, such as from the database read or
            // the thread start; exceptions inside the worker or timer task happen on other threads
            // and never reach here.
            e.printStackTrace();
            Log.d("Message---", String.valueOf(e.getMessage()));
            String Uname = prefs.getString("name", "N/A");
            String Uid = prefs.getString("uId", "N/A");
            webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);

        }

    }


}
