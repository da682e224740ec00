/*
 * Starts the logout upload whenever it receives a broadcast. It creates a fresh timer, Volley
 * queue and database helper. If the network is available and getLogouts returns non-null, it
 * starts a LogoutThread that schedules LogoutPollTask. Its package-private fields hold the state
 * shared by the thread, the poll task and the listeners.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class LogoutReceiver extends BroadcastReceiver {
    // Request queue
    RequestQueue requestQueue;
    PreferenceManager2 stateManager;
    Timer timer;
    /**
     * Milliseconds between poll ticks.
     */
    int interval = 10000;
    /**
     * Written on the thread where Volley delivers replies and read in the poll loop on the timer
     * thread, hence volatile.
     */
    volatile boolean responded = false;
    /**
     * Reset each tick. logoutDone stops the checkout reply from deleting, and checkoutDone stops
     * the logout reply from deleting, so the row is removed at most once.
     */
    boolean logoutDone = false, checkoutDone = false;
    Thread worker;
    /**
     * Number of logout rows seen at the latest tick.
     */
    int pendingCount;
    TapalDatabaseHelper database;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        //Create instance of preference manager
        this.stateManager = PreferenceManager2.getInstance(context);
        this.timer = new Timer();
        this.timer = new Timer();

        //Create instance of Request Queue
        requestQueue =  Volley.newRequestQueue(context);
        Log.d("Helper", "---" + this.stateManager.isNetworkAvailable());

        Log.d("LogoutReceiver", "---" + this.stateManager.isNetworkAvailable());

        //Get queue_events
        final ArrayList<JSONObject> queue_events = new ArrayList<JSONObject>();

        //Open database
        database = new TapalDatabaseHelper(context);
        try{
            //Start broadcasting only if network is available and the logout list exists
            if(this.stateManager.isNetworkAvailable() && (database.getLogouts() != null)){

                // The fields above are assigned before start(), so the new thread sees them, and
                // onReceive returns without waiting on the network.
                worker = new LogoutThread(this, intent);
                worker.start();

            } else {
                Log.d("No Data","----");
            }
        } catch (Exception e){
            try{
                e.printStackTrace();
                Log.d("Message---", String.valueOf(e.getMessage()));
            } catch (Exception f){
                f.printStackTrace();
                Log.d("Message---", String.valueOf(f.getMessage()));
            }
        }
    }

    class LogoutQuitLooperTask implements Runnable {
        @Override
        public void run() {
            // Runs on the worker thread and ends its Looper.loop(), letting LogoutThread.run
            // return.
            Looper.myLooper().quit();
        }
    }
}
