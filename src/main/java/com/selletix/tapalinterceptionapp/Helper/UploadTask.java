/*
 * Timer job that uploads stored shelf pictures, one per run. Each run reloads the pending list
 * from the database. If the list has entries, the run queues one POST and marks shelf picture sync
 * as unfinished. If it is empty, the run stops the timer and the Volley queue and marks the sync
 * done. It broadcasts the thread's intent once all syncs report finished, then quits the looper
 * thread.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;

class UploadTask extends TimerTask
{
    final ScheduleTimerTask scheduleTask;
    UploadTask(ScheduleTimerTask scheduleTask){
        this.scheduleTask=scheduleTask;

    }
    public void run(){
        final ArrayList<JSONObject> jsonObjects=scheduleTask.looperThread.receiver.database.getShelfPictures();
        scheduleTask.looperThread.receiver.uploadCount=jsonObjects.size();
        if(jsonObjects.size()!=0) {
            try {
                scheduleTask.looperThread.receiver.uploadSuccess=false;
                Request<String> postRequest = new UploadRequest(this, Request.Method.POST,
                        "http://upload.example/shelfPhoto",
                        new UploadResponseListener(this, jsonObjects),
                        new UploadErrorListener(this),
                        jsonObjects);

                // retry policy
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        150000,
                        1,
                        1.0f));


                // add returns at once and Volley sends on its own threads, so the reply can arrive
                // after this run has ended.
                scheduleTask.looperThread.receiver.requestQueue.add(postRequest);

            } catch (Exception p) {

            }
            // Sleeps the timer's thread for 5000 * 2 = 10000 ms, which also holds back the next
            // fixed-rate run until the pause ends.
            if(!scheduleTask.looperThread.receiver.uploadSuccess){
            try {
                Thread.sleep(5000*2);
                Log.d("result1", "--->");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }}
            SyncFlags.shelfPicturesSynced=false;
        }
        else {
            Log.d("responserunNot","ShelfPictureReciever");
            // Cancelling the timer stops further runs; stopping the queue ends Volley's
            // dispatching for this receiver.
            scheduleTask.looperThread.receiver.timer.cancel();
            scheduleTask.looperThread.receiver.requestQueue.stop();
            ProductCatalog.shelfPictureUploading=false;
            SyncFlags.shelfPicturesSynced=true;
            // The finishing intent is broadcast only when the other sync flags are also done.
            if(SyncFlags.allSyncsFinished()){
                AppEventBus.getInstance().broadcast(scheduleTask.looperThread.intent);
                Log.d("responserunNot","isFinishedShelfPictureReciever");
            }
            scheduleTask.handler.removeCallbacks(scheduleTask.looperThread.receiver.looperThread);
            // Quitting the looper ends Looper.loop in ShelfLooperThread, so that thread exits.
            scheduleTask.handler.post(scheduleTask.looperThread.receiver.new QuitLooperTask());
        }

    }
}
