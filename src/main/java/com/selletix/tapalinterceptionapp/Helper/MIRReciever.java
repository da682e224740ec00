/*
 * Starts the MIR upload on a broadcast. It builds a timer, Volley queue, database helper,
 * ServerApi error reporter and default preferences. It then starts a MirThread when the network is
 * available and getMirs returns non-null. Failures here are logged and pushed to the server,
 * tagged with the stored name and uId.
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

public class MIRReciever extends BroadcastReceiver {
    // Request queue
    RequestQueue requestQueue;
    PreferenceManager2 stateManager;
    Timer timer;
    int interval = 10000;
    Thread worker;
    int pendingCount;
    TapalDatabaseHelper database;
    /**
     * Shared with the poll task and the response listener, which report their own failures through
     * it.
     */
    ServerApi errorReporter;
    /**
     * Read by the poll task and response listener for the name and uId attached to error reports.
     */
    SharedPreferences preferences;
    /**
     * Set true by either MIR listener and read in the poll loop on the timer thread, hence
     * volatile.
     */
    volatile boolean responded =false;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        //Create instance of preference manager
        this.stateManager = PreferenceManager2.getInstance(context);
        this.timer = new Timer();
        this.timer = new Timer();

        //Create instance of Request Queue
        requestQueue =  Volley.newRequestQueue(context);
        errorReporter = new ServerApi();
        Log.d("Helper", "---" + this.stateManager.isNetworkAvailable());

        //Get queue_events
        final ArrayList<JSONObject> queue_events = new ArrayList<JSONObject>();
        // Assigned before the try, because both catch blocks read name and uId from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        //Open database
        database = new TapalDatabaseHelper(context);
        try{
            //Start broadcasting only if network is available and the MIR list exists
            if(this.stateManager.isNetworkAvailable() && (database.getMirs() != null)){


                worker = new MirThread(this, intent);
                worker.start();
            } else {
                Log.d("No Data","----");
            }
        } catch (Exception e){
            try{
                e.printStackTrace();
                Log.d("Message---", String.valueOf(e.getMessage()));
                // Missing values fall back to N/A, so the report is still sent.
                String un = preferences.getString("name", "N/A");
                String uId = preferences.getString("uId", "N/A");
                errorReporter.pushError(Log.getStackTraceString(e),uId,un,requestQueue);
            } catch (Exception f){
                f.printStackTrace();
                Log.d("Message---", String.valueOf(f.getMessage()));
                String un = preferences.getString("name", "N/A");
                String uId = preferences.getString("uId", "N/A");
                errorReporter.pushError(Log.getStackTraceString(f),uId,un,requestQueue);
            }
        }
    }

    class MirQuitLooperTask implements Runnable {
        @Override
        public void run() {
            // Posted through MirThread's handler, so this quits that thread's looper and lets
            // MirThread.run return.
            Looper.myLooper().quit();
        }
    }
}
