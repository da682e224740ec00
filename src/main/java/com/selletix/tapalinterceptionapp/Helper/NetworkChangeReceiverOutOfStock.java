/*
 * Uploads rows of the out_of_stock table to the server, one row per timer tick, whenever a
 * broadcast arrives while the network is available. onReceive builds the database helper, server
 * client, Volley queue and timer, then starts a worker thread with its own looper. That thread
 * waits 2 s and schedules a fixed-rate task every 10 s. Each tick sends the last stored row, waits
 * 8 s, reads the server's reply and deletes the row that the reply names.
 * ProductCatalog.outOfStockUploading keeps a second cycle from starting while one runs, and
 * SyncFlags.outOfStockFinished is set only once the table is drained.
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
 * Sends pending out_of_stock records one per timer tick while the network is up. Once the table is
 * empty it cancels its timer, and it rebroadcasts the triggering intent when
 * SyncFlags.allSyncsFinished() holds.
 */
public class NetworkChangeReceiverOutOfStock extends BroadcastReceiver {
    RequestQueue apiClient;
    PreferenceManager2 connectivity;
    /**
     * Timer period in milliseconds. Because the schedule is fixed-rate, ticks start 10 s apart,
     * and each tick that sends a row spends 8 s of that period asleep waiting for the reply.
     */
    int intervalMillis = 10000;
    Timer scheduler;
    /**
     * recordCount is the row count read at the start of the current tick; currentId is the leading
     * field of the row being sent.
     */
    int recordCount, currentId;
    /**
     * The current row split on ", "; index 0 is the record id and the rest become the upload's
     * values.
     */
    String[] fields;
    ServerApi webService;
    TapalDatabaseHelper database;
    Thread worker;
    private SharedPreferences prefs;
    /**
     * True when the first send threw, meaning the reply was already handled inside the catch and
     * the block after it must be skipped; set back to false whenever the first send returns
     * normally.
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

        // The preferences are read only for the name and uId attached to error reports.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        Log.d("Helper","---"+connectivity.isNetworkAvailable());
        try {
            if (connectivity.isNetworkAvailable()) {

                array = database.getOutOfStocks();
                // Only a null list or a cycle still running stops here. An empty list still starts the worker; its first
                // tick finds no rows, marks the sync finished and cancels the timer.
                if (array != null && !ProductCatalog.outOfStockUploading) {
                    // Set before the thread starts, so a broadcast arriving mid-cycle sees it and
                    // goes no further; only the empty-table branch of the tick clears it again.
                    ProductCatalog.outOfStockUploading = true;
                    worker = new Thread() {
                        @Override
                        public void run() {
                            // The worker gets its own looper so the Handler below posts to this
                            // thread; Looper.loop() then blocks and keeps the thread alive until
                            // the empty-table branch calls quitSafely.
                            Looper.prepare();
                            Handler handler = new Handler();
                            // The timer is scheduled 2 s after the worker starts, and its first
                            // tick runs at once because the initial delay is 0.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    scheduler.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The list is read again on every tick, so rows added
                                            // or deleted between ticks are picked up; this local
                                            // hides the outer array.
                                            ArrayList<String> array = database.getOutOfStocks();
                                            recordCount = array.size();
                                            Log.d("ALl", "----" + database.getOutOfStocks());
                                            if (array.size() != 0) {
                                                // Takes the last row in the list. For a row "7, a,
                                                // b, c, d, e, f, g, h1, h2, i, j, k, l, m", fields
                                                // has 15 parts and fields[0] parses to id 7.
                                                fields = array.get((recordCount - 1)).split(", ");
                                                currentId = Integer.parseInt(fields[0]);

                                                try {
                                                    // Passes fields[8] and fields[9] rejoined with ", "
                                                    // as one value and reads up to fields[14]. A row
                                                    // that splits into only 14 parts throws
                                                    // ArrayIndexOutOfBoundsException here and lands in
                                                    // the catch.
                                                    webService.sendOutOfStock(currentId, fields[1], fields[2], fields[3],
                                                            fields[4], fields[5], fields[6], fields[7],
                                                            fields[8] + ", " + fields[9], fields[10]
                                                            , fields[11], fields[12], fields[13], fields[14], apiClient);
                                                    // Reached only when the send returned, so the reply
                                                    // is handled by the block after the catch.
                                                    webServiceFailed = false;
                                                } catch (Exception e) {
                                                    Log.d("WEBSERVICE2","re trying with 15 parameters---"+e.getMessage());

                                                    // Retry with the 9th and 10th fields passed separately
                                                    try {
                                                        // Same count of values, but fields[8] and fields[9]
                                                        // go separately and fields[14] is dropped, so a
                                                        // 14-part row fits.
                                                        webService.sendOutOfStock(currentId, fields[1], fields[2], fields[3],
                                                                fields[4], fields[5], fields[6], fields[7],
                                                                fields[8], fields[9], fields[10]
                                                                , fields[11], fields[12], fields[13], apiClient);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();

                                                        // The failure report carries the stack trace plus
                                                        // name and uId from default preferences, each "N/A"
                                                        // when unset.
                                                        String name = prefs.getString("name", "N/A");
                                                        String uId = prefs.getString("uId", "N/A");
                                                        String stack = Log.getStackTraceString(e1);
                                                        webService.pushError(stack, uId, name, apiClient);
                                                    }
                                                    try {
                                                        // The 8 s wait comes before the reply is read,
                                                        // whether or not the retry threw.
                                                        Thread.sleep(8000);
                                                        Log.d("result1", "--->");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                        String name = prefs.getString("name", "N/A");
                                                        String uId = prefs.getString("uId", "N/A");
                                                        String stack = Log.getStackTraceString(e);
                                                        webService.pushError(stack, uId, name, apiClient);
                                                    }
                                                    // Records that this tick's reply is handled here, so
                                                    // the later block does not wait and read a second
                                                    // time.
                                                    webServiceFailed = true;
                                                    Log.d("result3", "--->");
                                                    String result = webService.getOutOfStockResponse();
                                                    // The reply is read as "id,status": "7,success"
                                                    // gives status "success" and id 7. A null reply or
                                                    // one with no comma yields "", so the row stays and
                                                    // is sent again on a later tick.
                                                    String status = result != null && result.contains(",") ? result.split(",")[1] : "";
                                                    if (status.equals("success")) {
                                                        String recordId = result.split(",")[0];
                                                        // Deletes by the id in the reply rather than
                                                        // currentId, then refreshes the pending count from
                                                        // the table.
                                                        database.deleteOutOfStock(Integer.parseInt(recordId));
                                                        ProductCatalog.pendingOutOfStockCount = database.getEntryCount("out_of_stock");
                                                    } else {
                                                        Log.d("result", "No");
                                                    }
                                                }


                                                // Runs only after a send that returned normally; it
                                                // does the same wait, parse and delete as the catch
                                                // path.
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
                                                    String result = webService.getOutOfStockResponse();
                                                    String status = result != null && result.contains(",") ? result.split(",")[1] : "";
                                                    if (status.equals("success")) {
                                                        String recordId = result.split(",")[0];
                                                        database.deleteOutOfStock(Integer.parseInt(recordId));
                                                        ProductCatalog.pendingOutOfStockCount = database.getEntryCount("out_of_stock");
                                                    } else {
                                                        Log.d("result", "No");
                                                    }
                                                }

                                                // Cleared on every tick that still found rows, so
                                                // allSyncsFinished() cannot report true while records
                                                // remain.
                                                SyncFlags.outOfStockFinished = false;
                                            } else {
                                                // Table drained: cancel the timer, quit the worker's
                                                // looper so Looper.loop() returns and the thread
                                                // ends, and stop the Volley queue. Then clear
                                                // outOfStockUploading so a later broadcast can start
                                                // a new cycle.
                                                Log.d("responserunNot", "NetworkChangeReceiverOutOfStock");
                                                ProductCatalog.pendingOutOfStockCount = database.getEntryCount("out_of_stock");
                                                NetworkChangeReceiverOutOfStock.this.scheduler.cancel();
                                                handler.getLooper().quitSafely();
                                                apiClient.stop();
                                                ProductCatalog.syncProgress = 0;
                                                ProductCatalog.outOfStockUploading = false;
                                                // Set before the check so this sync's own completion
                                                // counts in allSyncsFinished().
                                                SyncFlags.outOfStockFinished = true;
                                                if (SyncFlags.allSyncsFinished()) {
                                                    AppEventBus.getInstance().broadcast(intent);
                                                    Log.d("responserunNot", "isFinishedNetworkChangeReceiverOutOfStock");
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
                    // Returning skips the "No Data" log, which runs only when offline, when the
                    // list is null or when a cycle is still running.
                    return;
                }
            } else {
                // No worker starts, so pending rows wait for a later broadcast.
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
