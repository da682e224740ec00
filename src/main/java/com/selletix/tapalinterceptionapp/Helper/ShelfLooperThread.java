/*
 * Thread that prepares its own Looper and posts a ScheduleTimerTask to run two seconds later. It
 * then stays in Looper.loop until a QuitLooperTask quits that looper.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class ShelfLooperThread extends Thread
{   final ShelfPictureReciever receiver;
    final Intent intent;

    ShelfLooperThread(ShelfPictureReciever receiver,Intent intent){
        this.receiver=receiver;
        this.intent=intent;
    }
    public void run() {
        Looper.prepare();
        final Handler handler = new Handler();
        handler.postDelayed(new ScheduleTimerTask(this,handler), 2000);
        Looper.loop();
    }
}
