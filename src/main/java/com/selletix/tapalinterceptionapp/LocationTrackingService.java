/*
 * Records the device location into the local user_locations table on a repeating timer and signals
 * an upload when the network is available. onCreate loads the editor name, city and store once and
 * opens the database. onStartCommand creates a Handler and schedules a self-rescheduling Runnable
 * on it. Each tick reads a fresh fix, or falls back to the last saved "lastLocation" value. It
 * then inserts one text record and refreshes the shared pending count. onDestroy cancels whatever
 * is still queued on the current handler.
 */
package com.selletix.tapalinterceptionapp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.locationReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocationTrackingService extends Service {

    String monthName,yearText;
    DateFormat monthFormat;
    Date currentDate;
    PreferenceManager2 prefsManager;
    private SharedPreferences prefs;
    Double latitude,longitude;
    String city,store;
    String dateTimeText;
    String editorName;
    String locationRecord;
    TapalDatabaseHelper database;
    Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is rejected, so the service can only be driven through startService and
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        new LocationHelper(this);
        Volley.newRequestQueue(this);
        prefsManager = PreferenceManager2.getInstance(this);
        database  = new TapalDatabaseHelper(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();
        // City, store and editor name are read once, with "N/A" as the default; later changes to
        // these keys reach new records only after the service is created again.
        city = prefs.getString("city","N/A");
        store = prefs.getString("store","N/A");
        editorName = prefs.getString("name","N/A");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // handler is assigned only in onStartCommand, so destroying the service before any
            // start command fails here on null and the exception is only printed. Passing null
            // removes every pending callback and message, which ends the loop.
            handler.removeCallbacksAndMessages(null);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces this field and schedules its own loop; onDestroy can cancel
        // only the loop on the handler held at that moment.
        handler=new Handler();
        // Stores a location record every 30 minutes, falling back to the last known location
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                LocationHelper current = new LocationHelper(getApplicationContext());
                monthFormat = new SimpleDateFormat("MMMM");
                currentDate = new Date();
                monthName = String.valueOf(monthFormat.format(currentDate));

                yearText = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

                latitude = current.getLatitude();
                longitude = current.getLongitude();
                DateFormat dateFormatInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, Locale.US);
                dateTimeText = dateFormatInstance.format(new Date());

                // A coordinate of exactly 0.0 on either axis counts as no fix and takes the
                // fallback branch.
                if (latitude != 0.0 && longitude != 0.0) {
                    // Example: latitude 10.5 and longitude 20.25 give "10.5,20.25", which is saved
                    // as lastLocation for later ticks without a fix.
                    String locString = latitude +","+ longitude;
                    String[] separatedLocation = locString.split(",");
                    String latitudeText = separatedLocation[0];
                    String longitudeText = separatedLocation[1];

                    prefsManager.lastLocationEditor.putString("lastLocation", locString);
                    prefsManager.lastLocationEditor.commit();
                    prefsManager.lastLocationEditor.apply();

                    // One comma-separated string holds name, city, store, date-time, month name,
                    // year, latitude, longitude and a flag: 1 here for a live fix, 0 in the
                    // fallback branch. The medium US date-time text itself contains a comma, so a
                    // plain comma split gives more than nine parts.
                    locationRecord= editorName+", "+city+", "+store+", "+dateTimeText+", "+monthName+", "+
                            yearText+", "+latitude+", "+longitude+", "+ 1;
                    boolean dbStatus = false;
                    try {
                        dbStatus = database.insertUserLocation(locationRecord);
                        // The shared static pendingLocationCount is refreshed from the
                        // user_locations row count after each insert.
                        ProductCatalog.pendingLocationCount = database.getEntryCount("user_locations");
                        Log.d("dataMobile", "....." + latitude+ "y" + longitude + "..." + ProductCatalog.pendingLocationCount + "dbstatus:" + dbStatus);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // With no saved location, both coordinate strings stay empty, and the row is
                    // still written with blank coordinates and flag 0.
                    String storedLocation = prefsManager.lastLocationPrefs.getString("lastLocation","N/A");
                    String latitudeText = "";
                    String longitudeText = "";
                    if(storedLocation!="N/A"){
                        String[] separatedLocation = storedLocation.split(",");
                        latitudeText = separatedLocation[0];
                        longitudeText = separatedLocation[1];
                    }
                    locationRecord= editorName+", "+city+", "+store+", "+dateTimeText+", "+monthName+", "+
                            yearText+", "+latitudeText+", "+longitudeText+", "+ 0;
                        database.insertUserLocation(locationRecord);
                        ProductCatalog.pendingLocationCount = database.getEntryCount("user_locations");
                    Log.d("dataMobile", "....." + latitude+ "y" + longitude);
                    }

                // The upload hand-off is an explicit broadcast to locationReceiver, sent only when
                // the network is available; offline ticks just add rows.
                if(prefsManager.isNetworkAvailable()) {
                    Intent alarmIntent = new Intent(getApplicationContext(), locationReceiver.class);
                    sendBroadcast(alarmIntent);
                }
                // Rescheduling at the end of run means each interval of 1,800,000 ms (30 × 60 ×
                // 1000) starts after the tick's work finishes; the first tick runs 2000 ms after
                // the start command.
                handler.postDelayed(this,1800000);
            }
        },2000);


        return super.onStartCommand(intent, flags, startId);
    }

}
