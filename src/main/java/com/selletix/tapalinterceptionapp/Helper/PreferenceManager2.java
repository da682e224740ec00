/*
 * Central app-wide helper that opens a fixed set of named private preferences files with one
 * long-lived editor each. It also bundles a runtime permission request, a connectivity check, a
 * repeating checkout alarm and a simple OK dialog. The single instance is built lazily by
 * getInstance and keeps the context from its first call. isNetworkAvailable uses that stored
 * context, while the permission, alarm and dialog methods use the activity or context passed in.
 * Callers write through the public editor fields and must apply or commit the changes themselves.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PreferenceManager2 {
    /**
     * Set on the first getInstance call and returned unchanged for the rest of the process.
     */
    static PreferenceManager2 instance;
    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored. It
     * opens the files and serves isNetworkAvailable.
     */
    Context context;
    Activity activity;
    /**
     * Each file is paired with one editor created once in the constructor. Because every caller
     * shares that editor object, edits stay pending until someone calls apply or commit, and that
     * call writes every caller's pending edits at once.
     */
    public SharedPreferences checkOutPrefs;
    public SharedPreferences.Editor checkOutEditor;
    public SharedPreferences itemPrefs;
    public SharedPreferences.Editor itemEditor;
    public SharedPreferences questionPrefs;
    public SharedPreferences.Editor questionEditor;
    public SharedPreferences dailyPrefs;
    public SharedPreferences.Editor dailyEditor;
    public SharedPreferences areaPrefs;
    public SharedPreferences.Editor areaEditor;
    public SharedPreferences competitorsPrefs;
    public SharedPreferences.Editor competitorsEditor;
    public SharedPreferences timePrefs;
    public SharedPreferences.Editor timeEditor;
    public SharedPreferences modulePrefs;
    public SharedPreferences.Editor moduleEditor;
    public SharedPreferences surveyPrefs;
    public SharedPreferences.Editor surveyEditor;
    public SharedPreferences contactPrefs;
    public SharedPreferences.Editor contactEditor;
    public SharedPreferences lastLocationPrefs;
    public SharedPreferences.Editor lastLocationEditor;
    public SharedPreferences storeLocationPrefs;
    public SharedPreferences.Editor storeLocationEditor;
    public SharedPreferences geoFencingPrefs;
    public SharedPreferences.Editor geoFencingEditor;
    public SharedPreferences defaultDistancePrefs;
    public SharedPreferences.Editor defaultDistanceEditor;
    public SharedPreferences storeDistancePrefs;
    public SharedPreferences.Editor storeDistanceEditor;
    public SharedPreferences loginPrefs;
    public SharedPreferences.Editor loginEditor;
    public SharedPreferences campaignPrefs;
    public SharedPreferences.Editor campaignEditor;
    /**
     * The file names key the stored data, so renaming one makes earlier saved values unreachable.
     */
    private PreferenceManager2(Context context) {

        // Every file is opened with MODE_PRIVATE, so only this app can read or write it.
        this.context = context;
        checkOutPrefs = context.getSharedPreferences("CheckOut", Context.MODE_PRIVATE);
        checkOutEditor = checkOutPrefs.edit();
        itemPrefs = context.getSharedPreferences("item", Context.MODE_PRIVATE);
        itemEditor = itemPrefs.edit();

        questionPrefs = context.getSharedPreferences("question", Context.MODE_PRIVATE);
        questionEditor = questionPrefs.edit();
        dailyPrefs = context.getSharedPreferences("daily", Context.MODE_PRIVATE);
        dailyEditor = dailyPrefs.edit();

        areaPrefs = context.getSharedPreferences("area", Context.MODE_PRIVATE);
        areaEditor = areaPrefs.edit();

        competitorsPrefs = context.getSharedPreferences("mircompetitors", Context.MODE_PRIVATE);
        competitorsEditor = competitorsPrefs.edit();

        timePrefs = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        timeEditor = timePrefs.edit();

        modulePrefs = context.getSharedPreferences("module", Context.MODE_PRIVATE);
        moduleEditor = modulePrefs.edit();
        surveyPrefs = context.getSharedPreferences("BaSurvey", Context.MODE_PRIVATE);
        surveyEditor = surveyPrefs.edit();
        contactPrefs = context.getSharedPreferences("contact",Context.MODE_PRIVATE);
        contactEditor =  contactPrefs.edit();
        lastLocationPrefs = context.getSharedPreferences("lastLocation",Context.MODE_PRIVATE);
        lastLocationEditor = lastLocationPrefs.edit();
        storeLocationPrefs = context.getSharedPreferences("storeLocation",Context.MODE_PRIVATE);
        storeLocationEditor = storeLocationPrefs.edit();
        geoFencingPrefs = context.getSharedPreferences("geoFencing",Context.MODE_PRIVATE);
        geoFencingEditor = geoFencingPrefs.edit();
        defaultDistancePrefs = context.getSharedPreferences("defaultDistance",Context.MODE_PRIVATE);
        defaultDistanceEditor = defaultDistancePrefs.edit();
        storeDistancePrefs = context.getSharedPreferences("storeDistance",Context.MODE_PRIVATE);
        storeDistanceEditor = storeDistancePrefs.edit();
        loginPrefs = context.getSharedPreferences("login_timestamp",Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        campaignPrefs = context.getSharedPreferences("campaign",Context.MODE_PRIVATE);
        campaignEditor = campaignPrefs.edit();
    }

    /**
     * Lazy creation: a first call from an activity and a later call from a receiver both get the
     * object built with the activity's context.
     */
    public static PreferenceManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager2(context);
        }
        return instance;
    }

    /**
     * Keeps the activity that is in front (MIRActivity sets it); nothing in the app reads it back.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks five runtime permissions and requests only the missing ones in a single batch. It
     * returns true only when all five are already granted. A false return means the system prompt
     * is showing and the user's answer arrives later through the activity's
     * onRequestPermissionsResult. Example: with only CAMERA granted, four permissions are
     * requested and false is returned.
     */
    public boolean checkAndRequestPermissions(Activity act) {

        int permissionCAMERA = ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA);

        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionAccessFineLocation = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionAccessCoarseLocation = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED)

            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED)

            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED)

            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (permissionAccessFineLocation != PackageManager.PERMISSION_GRANTED)

            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionAccessCoarseLocation != PackageManager.PERMISSION_GRANTED)

            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!listPermissionsNeeded.isEmpty()) {

            // The presized array yields a String[] holding exactly the missing permissions; the
            // activity matches request code 1 in its result callback.
            ActivityCompat.requestPermissions(act, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);

            return false;
        }

        return true;
    }

    /**
     * Returns false when there is no active network at all, and true only when the active one
     * reports connected; a network that is still connecting counts as unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void scheduleCheckoutAlarm(Context context) {
        try{
            // The fixed request code 12345 with FLAG_UPDATE_CURRENT produces the same
            // PendingIntent on every call, so AlarmManager replaces the earlier alarm instead of
            // adding another one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, new Intent(context, CheckoutReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The first trigger is the current time, so the receiver fires almost at once and then
            // about every 30 minutes. Inexact repeating lets the system batch deliveries, and
            // RTC_WAKEUP wakes the device to deliver them.
            long timeInMillis = System.currentTimeMillis();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        }catch (Exception e){
            // Failures are printed and swallowed, so the caller gets no signal when the alarm was
            // not set.
            e.printStackTrace();
        }

    }

    /**
     * Dialog with a single OK button that cannot be cancelled, so back presses and outside taps do
     * not close it and OK is the only way out. The passed context must be able to show a dialog
     * window, such as an activity.
     */
    public void showAlertDialog(String msg, DialogInterface.OnClickListener dialogClickListener, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", dialogClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
