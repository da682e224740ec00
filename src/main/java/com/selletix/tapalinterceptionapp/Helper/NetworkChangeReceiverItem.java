/*
 * Uploads queued productive rows when the network is up and no productive upload is running. In
 * that case, onReceive sets ProductCatalog.productiveUploading and starts a worker thread with its
 * own Looper. After 2 seconds, that thread schedules a TimerTask every 10 seconds on the Timer's
 * thread. Each tick sends the last row from getProductives(), makes a second attempt with a
 * different argument layout if the first send throws, waits 8 seconds, reads readResponse() and
 * deletes the row the server names. When the list is empty, the task recounts pending rows,
 * cancels the timer, ends the worker's loop, stops the Volley queue, clears the flag and
 * re-broadcasts the intent if SyncFlags reports all syncs done.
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
 * Fields carry the upload state between onReceive, the Looper thread and the Timer thread.
 */
public class NetworkChangeReceiverItem extends BroadcastReceiver {
    private SharedPreferences prefs;
    /**
     * Thread that prepares a Looper, posts the delayed scheduling and loops until the empty-list
     * branch quits it.
     */
    Thread worker;
    int recordId;
    /**
     * Parts of the row being sent; index 0 holds the record id.
     */
    String[] recordParts;
    /**
     * Size of the latest read; the row at listSize - 1 is the one sent.
     */
    int listSize;
    PreferenceManager2 connectionManager;
    TapalDatabaseHelper dbHelper;
    ServerApi webService;
    Timer timer;
    RequestQueue requestQueue;
    /**
     * Milliseconds between tick starts; the 8-second wait in each tick fits inside this period,
     * and Timer never runs two ticks at once.
     */
    int period = 10000;
    /**
     * True after the first send threw; the catch block then does its own wait and read and the
     * later block skips, so each tick reads one reply.
     */
    boolean firstSendFailed = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        connectionManager = PreferenceManager2.getInstance(context);
        dbHelper = new TapalDatabaseHelper(context);
        webService = new ServerApi();
        timer = new Timer();
        timer = new Timer();
        // One Volley queue per broadcast; the task stops it when no rows remain.
        requestQueue = Volley.newRequestQueue(context);

        // Source of the "name" and "uId" strings attached to error reports, with "N/A" when a key
        // is missing.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();


        Log.d("Helper", "---" + connectionManager.isNetworkAvailable());
        try {


            if (connectionManager.isNetworkAvailable()) {
                // A non-null but empty list still starts the worker; its first tick finds no rows
                // and runs the cleanup branch.
                if (dbHelper.getProductives() != null && !ProductCatalog.productiveUploading) {
                    // Set on this thread before the worker starts, so a second broadcast arriving
                    // during the upload fails the check above.
                    ProductCatalog.productiveUploading = true;
                    worker = new Thread() {
                        public void run() {
                            // new Handler() below binds to this thread's Looper, which must exist
                            // first or the constructor throws.
                            Looper.prepare();
                            Handler timed = new Handler();
                            // Delays 2 seconds before the timer is scheduled with no initial
                            // delay, so the first send comes about 2 seconds after the broadcast.
                            timed.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Tasks run on the Timer's thread, so the 8-second sleeps
                                    // block only that thread.
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // Read again on every tick so that rows deleted after
                                            // confirmation, or added meanwhile, are reflected.
                                            ArrayList<String> productiveList = dbHelper.getProductives();

                                            listSize = productiveList.size();

                                            if (productiveList.size() != 0) {
                                                // With five rows, the one at index 4 is sent; once
                                                // the server confirms it and it is deleted, the next
                                                // tick sends the new last row.
                                                recordParts = productiveList.get(listSize - 1).split(", ");
                                                // Index 0 must parse as an int; this line is outside
                                                // the try blocks below.
                                                recordId = Integer.parseInt(recordParts[0]);

                                                try {
                                                    // Rows split on ", " into 18 parts, 0 to 17, with
                                                    // the numeric id first. Parts 10 and 11 are joined
                                                    // again because that value holds ", " itself. For
                                                    // example, the call gets the id, parts 1–9, "p10,
                                                    // p11" and parts 12–17: 17 values plus the queue.
                                                    // A 17-part row throws on recordParts[17] and goes
                                                    // to the retry below.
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
                                                            requestQueue);

                                                    // Marks a send that did not throw, so the
                                                    // wait-and-read block after the catch runs.
                                                    firstSendFailed = false;

                                                } catch (Exception e) {
                                                    // Retry with fields 10 and 11 passed separately
                                                    Log.d("WEBSERVICE2", "re trying with 15 parameters---" + e.getMessage());
                                                    // This attempt passes the id and parts 1 to 16 as
                                                    // they are, 17 values, so a 17-part row that failed
                                                    // the first call can go through here.
                                                    try {
                                                        webService.sendRecord(recordId,
                                                                recordParts[1],
                                                                recordParts[2],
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
                                                        // If this attempt also throws, its trace is printed,
                                                        // but the report sent holds the first send's
                                                        // exception e.
                                                        ex.printStackTrace();
                                                        String Uname = prefs.getString("name", "N/A");
                                                        String Uid = prefs.getString("uId", "N/A");
                                                        webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                    }
                                                    // Waits 8 seconds for the Volley request before its
                                                    // reply is read; this catch also reports the first
                                                    // send's exception e.
                                                    try {
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        String Uname = prefs.getString("name", "N/A");
                                                        String Uid = prefs.getString("uId", "N/A");
                                                        webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                    }

                                                    // Makes the block after this catch skip its own wait
                                                    // and read.
                                                    firstSendFailed = true;
                                                    Log.d("result3", "--->");
                                                    // A reply of "31,success" splits on "," into "31"
                                                    // and "success", so productive row 31 is deleted; a
                                                    // null reply, one without a comma or any other
                                                    // second field leaves the row for the next tick.
                                                    String webResponse = webService.readResponse();
                                                    if (webResponse != null && webResponse.contains(",") && webResponse.split(",")[1].equals("success")) {
                                                        String productiveId = webResponse.split(",")[0];
                                                        dbHelper.deleteProductive(Integer.parseInt(productiveId));
                                                        // Sums the non-productive and productive rows, the
                                                        // same total the non-productive upload writes.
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
                                                        // Only the sleep can throw here; the interruption is
                                                        // reported and the reply is still read.
                                                        webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);
                                                    }
                                                    Log.d("result3", "--->");
                                                    String webResponse = webService.readResponse();
                                                    if (webResponse != null && webResponse.contains(",") && webResponse.split(",")[1].equals("success")) {
                                                        String productiveId = webResponse.split(",")[0];
                                                        dbHelper.deleteProductive(Integer.parseInt(productiveId));
                                                        ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("non_productive") + dbHelper.getEntryCount("productive");

                                                    } else {
                                                        Log.d("result", "No");
                                                    }

                                                }
                                                // Marks the productive upload unfinished while rows
                                                // remain; only the cleanup branch sets it true.
                                                SyncFlags.productiveSynced = false;
                                            } else {
                                                Log.d("responserunNot", "NetworkChangeReceiverItem");
                                                // Cleanup when the table is empty: the recount comes
                                                // first, so the total reflects the final state
                                                // before the ticks stop.
                                                ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("non_productive") + dbHelper.getEntryCount("productive");
                                                // cancel() stops future ticks; the current tick
                                                // still runs the lines below.
                                                timer.cancel();
                                                // quitSafely makes Looper.loop() in the worker
                                                // return, so the worker thread ends.
                                                timed.getLooper().quitSafely();
                                                requestQueue.stop();
                                                ProductCatalog.syncProgress = 0;
                                                // Clearing the flag lets a later broadcast start a
                                                // fresh upload; it stays set as long as rows remain.
                                                ProductCatalog.productiveUploading = false;
                                                SyncFlags.productiveSynced = true;
                                                // When SyncFlags.allSyncsFinished() returns true,
                                                // the receiver's own intent is broadcast again
                                                // through AppEventBus.
                                                if (SyncFlags.allSyncsFinished()) {
                                                    AppEventBus.getInstance().broadcast(intent);
                                                    Log.d("responserunNot", "isFinishedNetworkChangeReceiverItem");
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
                    // or getProductives() returns null, or an upload cycle is still running.
                    return;
                }
            } else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            Log.d("No Data", "----");
        } catch (Exception e) {
            // Catches failures on the receiver's thread, such as the database read or the thread
            // start; exceptions thrown inside the worker or timer task happen on other threads and
            // never reach here.
            e.printStackTrace();
            Log.d("Message---", String.valueOf(e.getMessage()));
            String Uname = prefs.getString("name", "N/A");
            String Uid = prefs.getString("uId", "N/A");
            webService.pushError(Log.getStackTraceString(e), Uid, Uname, requestQueue);

        }

    }


}
