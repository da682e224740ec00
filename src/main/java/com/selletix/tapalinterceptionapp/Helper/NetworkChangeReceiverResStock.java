/*
 * Uploads rows from the restock store to the server, one row per timer tick, whenever a broadcast
 * arrives while the network is available. onReceive creates the database helper, server client,
 * Volley queue and timer, then starts a worker thread that prepares a looper, waits 2 s and
 * schedules a fixed-rate task every 10 s. Each tick sends the last row, sleeps 8 s, reads the
 * stored restock reply and deletes the row it names. ProductCatalog.restockUploading blocks
 * overlapping cycles, and SyncFlags.restockFinished is set once no rows remain.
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
 * Sends pending restock records one per timer tick while the network is up. Once the table is
 * empty it stops, and it rebroadcasts the triggering intent when SyncFlags.allSyncsFinished() holds.
 */
public class NetworkChangeReceiverResStock extends BroadcastReceiver {
    RequestQueue apiClient;
    PreferenceManager2 connectivity;
    /**
     * Fixed-rate period in milliseconds; a tick starts every 10 s, and 8 s of each sending tick is
     * spent asleep before the reply is read.
     */
    int intervalMillis = 10000;
    Timer scheduler;
    /**
     * recordCount holds the row count seen by the current tick; currentId is the parsed first
     * field of the row being uploaded.
     */
    int recordCount, currentId;
    /**
     * The current row split on ", "; element 0 is the id passed as currentId.
     */
    String[] fields;
    ServerApi webService;
    TapalDatabaseHelper database;
    Thread worker;

    private SharedPreferences prefs;
    /**
     * Distinguishes the two reply paths: true after the first send threw, because the reply was
     * then processed inside the catch; false after a send that returned.
     */
    boolean webServiceFailed = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ArrayList<String> array;
        connectivity = PreferenceManager2.getInstance(context);
        database = new TapalDatabaseHelper(context);
        webService = new ServerApi();
        new Timer();
        scheduler = new Timer();
        apiClient = Volley.newRequestQueue(context);

        // Used only to read name and uId for error reports.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        Log.d("Helper", "---" + connectivity.isNetworkAvailable());
        try {
            if (connectivity.isNetworkAvailable()) {

                array = database.getRestocks();
                // Only a null list or a cycle still running stops here. An empty list starts the worker, whose first tick
                // marks restock done and cancels the timer.
                if (array != null && !ProductCatalog.restockUploading) {
                    // Raised before the worker starts so a broadcast during the cycle stops at the
                    // check above; it is lowered only when a tick finds the table empty.
                    ProductCatalog.restockUploading = true;
                    worker = new Thread() {
                        @Override
                        public void run() {
                            // Gives the worker a looper so the Handler posts here; Looper.loop()
                            // blocks until quitSafely is called from the empty-table branch.
                            Looper.prepare();
                            Handler handler = new Handler();
                            // Scheduling waits 2 s; after that the first tick fires immediately.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    scheduler.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Read anew each tick, so each tick sees the current
                                            // rows; this local hides the outer list.
                                            ArrayList<String> array = database.getRestocks();
                                            recordCount = array.size();
                                            if (array.size() != 0) {
                                                // Sends the last row in the list. For "3, a, b, c,
                                                // d, e, f, g, p, q, i, j, k, l, m" there are 15
                                                // parts and the id is 3.
                                                fields = array.get((recordCount - 1)).split(", ");
                                                currentId = Integer.parseInt(fields[0]);

                                                try {
                                                    // Rejoins fields[8] and fields[9] with ", " and
                                                    // reads up to fields[14]; a 14-part row throws
                                                    // ArrayIndexOutOfBoundsException and goes to the
                                                    // catch.
                                                    webService.sendRestock(currentId, fields[1], fields[2], fields[3],
                                                            fields[4], fields[5], fields[6], fields[7],
                                                            fields[8] + ", " + fields[9], fields[10]
                                                            , fields[11], fields[12], fields[13], fields[14], apiClient);
                                                    // Only after a send that returned, so the reply is
                                                    // processed after the catch.
                                                    webServiceFailed = false;
                                                } catch (Exception e) {

                                                    // Retry with the 9th and 10th fields passed separately
                                                    try {
                                                        Log.d("WEBSERVICE","Re trying with 14 parameters--"+e.getMessage());
                                                        // Keeps the same number of values by passing
                                                        // fields[8] and fields[9] apart and dropping
                                                        // fields[14].
                                                        webService.sendRestock(currentId, fields[1], fields[2], fields[3],
                                                                fields[4], fields[5], fields[6], fields[7],
                                                                fields[8], fields[9], fields[10]
                                                                , fields[11], fields[12], fields[13], apiClient);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();

                                                        // The error report adds name and uId from default
                                                        // preferences, "N/A" when unset.
                                                        String name = prefs.getString("name", "N/A");
                                                        String uId = prefs.getString("uId", "N/A");
                                                        String stack = Log.getStackTraceString(e);
                                                        webService.pushError(stack, uId, name, apiClient);
                                                    }
                                                    try {
                                                        // The wait runs before the reply is read even when
                                                        // the retry also threw.
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                        String name = prefs.getString("name", "N/A");
                                                        String uId = prefs.getString("uId", "N/A");
                                                        String stack = Log.getStackTraceString(e);
                                                        webService.pushError(stack, uId, name, apiClient);
                                                    }

                                                    // Tells the later block that this tick's reply was
                                                    // already handled, so it skips a second wait and
                                                    // read.
                                                    webServiceFailed = true;
                                                    Log.d("result3", "--->");
                                                    String result = webService.getRestockResponse();
                                                    // The reply is read as "id,status": "3,success"
                                                    // yields status "success" and id 3. A null reply or
                                                    // one without a comma gives "", and the row is tried
                                                    // again on a later tick.
                                                    String status = result != null && result.contains(",") ? result.split(",")[1] : "";
                                                    if (status.equals("success")) {
                                                        String recordId = result.split(",")[0];
                                                        // Deletes by the id in the reply, not currentId.
                                                        database.deleteRestock(Integer.parseInt(recordId));
                                                        // The pending count covers two tables, daystart and
                                                        // restock, added together.
                                                        ProductCatalog.pendingRestockCount = database.getEntryCount("daystart") + database.getEntryCount("restock");
                                                    } else {
                                                        Log.d("result", "No");
                                                    }


                                                }

                                                // Only after a send that returned normally; it
                                                // applies the same wait, parse and delete as the
                                                // catch path.
                                                if (!webServiceFailed) {
                                                    try {
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        String name = prefs.getString("name", "N/A");
                                                        String uId = prefs.getString("uId", "N/A");
                                                        String stack = Log.getStackTraceString(e);
                                                        webService.pushError(stack, uId, name, apiClient);
                                                    }
                                                    Log.d("result3", "--->");
                                                    String result = webService.getRestockResponse();
                                                    String status = result != null && result.contains(",") ? result.split(",")[1] : "";
                                                    if (status.equals("success")) {
                                                        String recordId = result.split(",")[0];
                                                        database.deleteRestock(Integer.parseInt(recordId));
                                                        ProductCatalog.pendingRestockCount = database.getEntryCount("daystart") + database.getEntryCount("restock");
                                                    } else {
                                                        Log.d("result", "No");
                                                    }
                                                }
                                                // Reset on every tick that still found rows, so
                                                // allSyncsFinished() stays false while restocks are
                                                // pending.
                                                SyncFlags.restockFinished = false;
                                            } else {
                                                // No rows left: cancel the timer, end the worker by
                                                // quitting its looper and stop the Volley queue.
                                                // Then clear restockUploading so the next broadcast
                                                // can begin a fresh cycle.
                                                Log.d("responserunNot", "NetworkChangeReceiverResStock");
                                                ProductCatalog.pendingRestockCount = database.getEntryCount("daystart") + database.getEntryCount("restock");
                                                NetworkChangeReceiverResStock.this.scheduler.cancel();
                                                handler.getLooper().quitSafely();
                                                apiClient.stop();
                                                ProductCatalog.syncProgress = 0;
                                                ProductCatalog.restockUploading = false;
                                                // Set before the check so this sync's completion is
                                                // counted in allSyncsFinished().
                                                SyncFlags.restockFinished = true;
                                                if (SyncFlags.allSyncsFinished()) {
                                                    AppEventBus.getInstance().broadcast(intent);
                                                    Log.d("responserunNot", "isFinishedNetworkChangeReceiverResStock");
                                                }
                                            }
                                        }
                                    }, 0, intervalMillis);

                                }
                            }, 2000);
                            Looper.loop();
                        }
                    };
                    worker.start();
                    // Skips the "No Data" log, which runs only when offline, when the list is
                    // null or when a cycle is still running.
                    return;
                }
            } else {
                // Offline, nothing is scheduled, and rows wait for a later broadcast.
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            Log.d("No Data", "----");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Message---", String.valueOf(e.getMessage()));
            String name = prefs.getString("name", "N/A");
            String uId = prefs.getString("uId", "N/A");
            String stack = Log.getStackTraceString(e);
            webService.pushError(stack, uId, name, apiClient);
        }
    }
}
