/*
 * Turns a date string into a coarse label of time elapsed until now, using only the largest whole
 * unit.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeFormatter  {

    public static String formatElapsed(final String oldTime) {
        Date currentTime = new Date();
        Date oldTimeDate = new Date(oldTime);
        Long elapsedMillis = currentTime.getTime() - oldTimeDate.getTime();
        String elapsedTime = "";
        // Units truncate: 90 minutes gives 0 days and 1 hour, so the label is "1 Hour(s)", and 59
        // seconds gives "0 Min(s)". A future time yields negative minutes.
        if(TimeUnit.MILLISECONDS.toDays(elapsedMillis) > 0){
            elapsedTime = TimeUnit.MILLISECONDS.toDays(elapsedMillis)+" Day(s)";
        }
        else if(TimeUnit.MILLISECONDS.toHours(elapsedMillis) > 0){
            elapsedTime = TimeUnit.MILLISECONDS.toHours(elapsedMillis)+" Hour(s)";
        }
        else{
            elapsedTime = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)+" Min(s)";
        }
        return elapsedTime;
    }

}
