/*
 * Broadcast receiver that starts one packaging upload cycle each time it fires. onReceive replaces
 * the Volley queue, timer, database helper and preferences in fields that the looper thread,
 * scheduler, poll task and listeners later reach through this receiver. A worker thread starts
 * only when the network is available and getPackagings returns non-null; otherwise the broadcast
 * is just logged. Exceptions while checking are sent through ServerApi.pushError with the stored
 * name and uId, each defaulting to "N/A".
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.ServerApi;

public class PackagingReciever extends BroadcastReceiver {

    TapalDatabaseHelper dataStore;
    PreferenceManager2 session;
    ServerApi errorReporter;
    RequestQueue requestQueue;

    SharedPreferences prefs;
    Thread workerThread;
    /**
     * Replaced on every broadcast; the poll task cancels it once no records remain.
     */
    Timer timer;
    int pendingCount;
    /**
     * Fixed-rate poll period: 10 × 1000 = 10,000 ms, ten seconds.
     */
    int intervalMillis = 10 * 1000;
    /**
     * Set false by the poll task before each upload; while false, the tick sleeps ten seconds
     * after queuing the request.
     */
    boolean requestSucceeded = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        session = PreferenceManager2.getInstance(context);
        final Timer t = new Timer();
        timer = new Timer();
        requestQueue = Volley.newRequestQueue(context);
        errorReporter = new ServerApi();
        Log.d("Helper", "---" + session.isNetworkAvailable());
        final ArrayList<JSONObject> list = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        dataStore = new TapalDatabaseHelper(context);
        try {

            if (session.isNetworkAvailable() && dataStore.getPackagings() != null) {
                workerThread = new PackagingLooperThread(this, intent);
                workerThread.start();
            } else {
                Log.d("No Data", "----");
            }
        } catch (Exception e) {
            // Reports the failure; if reporting itself throws, that second exception is reported
            // once more and a further failure propagates.
            try {

                e.printStackTrace();
                Log.d("Message---", String.valueOf(e.getMessage()));
                String name = prefs.getString("name", "N/A");
                String uId = prefs.getString("uId", "N/A");
                errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.d("Message---", String.valueOf(e2.getMessage()));
                String name = prefs.getString("name", "N/A");
                String uId = prefs.getString("uId", "N/A");
                errorReporter.pushError(Log.getStackTraceString(e2), uId, name, requestQueue);
            }
        }
    }


    /**
     * Runs from the worker handler, so myLooper() is the worker thread's looper and quitting it
     * lets PackagingLooperThread.run() return.
     */
    class LooperQuitTask implements Runnable {
        @Override
        public void run() {
            Looper.myLooper().quit();
        }
    }




}
