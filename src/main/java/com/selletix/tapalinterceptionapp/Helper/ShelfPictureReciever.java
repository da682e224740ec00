/*
 * Starts the upload of stored shelf pictures when a broadcast arrives. Each broadcast builds a new
 * session, Timer, Volley queue, database helper and preferences. If the network is up and the
 * database returns a picture list, it starts a ShelfLooperThread. The upload classes reach these
 * fields through the chain task, looper thread, receiver, so the fields are state shared by the
 * whole upload run. Any exception is sent to the server with the stored user name and id, or "N/A"
 * when they are absent.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.ServerApi;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class ShelfPictureReciever extends BroadcastReceiver {
    PreferenceManager2 session;
    RequestQueue requestQueue;
    Timer timer;
    /**
     * Size of the pending picture list, set by UploadTask on each run.
     */
    int uploadCount;
    Thread looperThread;
    TapalDatabaseHelper database;
    SharedPreferences preferences;
    /**
     * UploadTask sets this to false before each request and pauses for ten seconds while it is
     * false.
     */
    boolean uploadSuccess=false;
    /**
     * Milliseconds between upload runs: 10 * 1000 = 10000, ten seconds.
     */
    int interval=10*1000;
    ServerApi errorReporter;
    @Override
    public void onReceive(Context context, Intent intent) {

        session = PreferenceManager2.getInstance(context);
        timer=new Timer();
        timer = new Timer();
        requestQueue = Volley.newRequestQueue(context);
        errorReporter = new ServerApi();
        Log.d("Helper","---"+session.isNetworkAvailable());
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        database = new TapalDatabaseHelper(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // An empty but non-null picture list still starts the thread; the first UploadTask run
            // then finds nothing and shuts the timer, queue and looper down.
            if (session.isNetworkAvailable() && database.getShelfPictures()!=null) {
                looperThread=new ShelfLooperThread(this,intent);
                looperThread.start();

            } else {
                Log.d("No Data", "----");
            }
        }
        catch (Exception e){
            // A failure while sending the report is itself reported once; a failure in that second
            // report escapes onReceive.
            try {
                e.printStackTrace();
                Log.d("Message---", String.valueOf(e.getMessage()));
                String name = preferences.getString("name", "N/A");
                String uId= preferences.getString("uId","N/A");
                errorReporter.pushError(Log.getStackTraceString(e),uId,name,requestQueue);
            }catch (Exception e1){
                e1.printStackTrace();
                Log.d("Message---", String.valueOf(e1.getMessage()));
                String name = preferences.getString("name", "N/A");
                String uId= preferences.getString("uId","N/A");
                errorReporter.pushError(Log.getStackTraceString(e1),uId,name,requestQueue);
            }

        }
    }

    /**
     * Posted to the looper thread's own handler, so Looper.myLooper() there is that thread's
     * looper; quitting it ends Looper.loop and lets the thread finish.
     */
    class QuitLooperTask implements Runnable {
        @Override
        public void run() {
            Looper.myLooper().quit();
        }
    }


}
