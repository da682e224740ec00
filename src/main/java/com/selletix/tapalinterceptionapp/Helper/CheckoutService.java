/*
 * Decides, each time the service is created, whether the user must be checked out and logged out,
 * and then does it. onCreate reads the stored check-in date and time and builds a 23:00–08:00
 * night window. It calls checkOutAndLogout when a stored check-in belongs to another day, or when
 * the time is inside the window while session preferences still exist. checkOutAndLogout either
 * sends logout and checkout requests through ServerApi and polls its result fields every five
 * seconds, or, with no network or no location, stores a logout row in TapalDatabaseHelper. Every
 * completed path clears the session preferences, opens LoginScreen and stops
 * LocationTrackingService and this service.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.LocationTrackingService;
import com.selletix.tapalinterceptionapp.LoginScreen;
import com.selletix.tapalinterceptionapp.ServerApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CheckoutService extends IntentService {

    /**
     * Its timePrefs supply the stored check-in date and time; its checkOutEditor and timeEditor
     * are written once logout completes.
     */
    PreferenceManager2 sessionManager;
    /**
     * Supplies the coordinates sent with checkout or stored with an offline logout; a null
     * getLocation() sends checkOutAndLogout to the offline path.
     */
    LocationHelper locationHelper;

    /**
     * userId comes from the default preferences key "uId"; lastDate and dateTime come from
     * timePrefs and stay "N/A" when nothing was stored. dateTime is sent as the logout time.
     */
    String userId, lastDate, dateTime;
    /**
     * One ServerApi instance serves both requests, so its checkoutResponse and logoutStatus fields
     * are the ones the poll in checkOutAndLogout reads.
     */
    ServerApi apiHelper;
    TapalDatabaseHelper database;

    /**
     * A non-empty defaultPrefs is taken as a session that is still open; testPrefs is the private
     * "test" file whose "check" flag is set on logout.
     */
    SharedPreferences defaultPrefs,testPrefs;
    SharedPreferences.Editor defaultEditor,testEditor;
    RequestQueue requestQueue;

    /**
     * True when timePrefs holds a usable dateTime, meaning a recorded check-in is still open;
     * onCreate clears it before each checkout it triggers so the later branch does not repeat that
     * checkout.
     */
    boolean pendingCheckout = false;
    public CheckoutService() {
        super("");
    }

    /**
     * The intent carries nothing used here; onCreate takes the decision from stored preferences.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CheckoutService", "onCreate: ");

        // Must run first, because sessionManager and the preference handles read on the next lines
        // are assigned only inside initialize.
        initialize();
        lastDate = sessionManager.timePrefs.getString("date", "N/A");
        String time = sessionManager.timePrefs.getString("time", "N/A");
        dateTime = sessionManager.timePrefs.getString("dateTime", "N/A");
        // isEmpty covers null and "", and the literal strings "N/A" (the default above), " " and
        // "null" also count as no stored check-in.
        if(!TextUtils.isEmpty(dateTime) && !dateTime.equals("N/A") &&
                !dateTime.equals(" ") && !dateTime.equals(null) && !dateTime.equals("null")){
            pendingCheckout = true;
        }
        Date c = new Date();
        System.out.println("Current time => " + c);

        // hh is the 12-hour clock with an AM/PM marker; formattedTime is only printed.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        String formattedTime = df.format(c);
        // currentdate is compared with the stored date as a plain string, so a check-in counts as
        // same-day only when its date was written with this same dd-MMM-yyyy pattern.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
        String currentdate = dateformat.format(c);
        System.out.println("currentDateTimeString => " + formattedTime);
        System.out.println("formattedDate => " + currentdate);
        Calendar endCalendar = Calendar.getInstance();

        // endCalendar becomes 23:00:00 today; milliseconds keep their current value, so the bound
        // can sit a fraction of a second past the hour.
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);

        endCalendar.set(Calendar.MINUTE, 0);

        endCalendar.set(Calendar.SECOND, 0);

        // Before 08:00 the night window began at 23:00 of the day before
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8) endCalendar.add(Calendar.DATE, -1);

        Date endTime = endCalendar.getTime();

        Calendar startCalendar = Calendar.getInstance();

        // 08:00:00 is the morning bound of the night window.
        startCalendar.set(Calendar.HOUR_OF_DAY, 8);

        startCalendar.set(Calendar.MINUTE, 0);

        startCalendar.set(Calendar.SECOND, 0);

// add 1 day to start time
        startCalendar.add(Calendar.DATE, 1);

        Date startTime = startCalendar.getTime();

// Get current date time
        Date currentTime = new Date();

        // Example: a check-in stored under yesterday's date forces checkout at any hour, inside
        // the window or not; a same-day check-in is left to the window test.
        if (pendingCheckout) {
            if(!(lastDate.equals(currentdate))){
                pendingCheckout = false;
                checkOutAndLogout();
            }
        }

        // Example at 02:00: end is the previous day's 23:00 and start is tomorrow's 08:00, so the
        // time is inside. At 23:30 end is today's 23:00, so it is inside. At 15:00 end is today's
        // 23:00, so it is outside and only the log below runs.
        if ((currentTime.after(endTime) && currentTime.before(startTime))) {
            Log.d("CheckoutService", "onCreate: [" + currentTime + "]");
            // Non-empty default preferences mean a session is still stored, so checkout runs
            // whatever pendingCheckout says.
            if (!defaultPrefs.getAll().isEmpty()) {
                DateFormat.getDateTimeInstance().format(new Date());
                checkOutAndLogout();

            } else {
                // With no session data left, only a check-in stored under another date still
                // triggers checkout; pendingCheckout is already false here if the date check above
                // fired.
                if (pendingCheckout) {
                    pendingCheckout = false;

                    if (lastDate.equals(currentdate)) {
                        // Last date and current date are equals so means these are same so there is no need to checkout.
                    } else {

                        checkOutAndLogout();
                    }
                }
            }
        } else {
            // Outside the window nothing changes; a later start of the service repeats the test.
            Log.d("CheckoutService", "onCreate: [" + endTime + "]");

        }





    }

    /**
     * Builds every helper this service uses, including its own Volley queue, fresh on each
     * creation of the service.
     */
    private void initialize() {

        sessionManager = PreferenceManager2.getInstance(this);
        locationHelper = new LocationHelper(this);
        apiHelper = new ServerApi();
        database = new TapalDatabaseHelper(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
        defaultEditor = defaultPrefs.edit();
        testEditor = testPrefs.edit();
        // When no session stored "uId", "N/A" is sent as the user id.
        userId = defaultPrefs.getString("uId", "N/A");
        requestQueue = Volley.newRequestQueue(this);

    }

    /**
     * Three outcomes. With network and a location, logout and checkout go online, and nothing
     * happens if the default preferences are already empty. With network but no location, or with
     * no network, an offline logout row is stored and the session is cleared at once. Any
     * exception, such as a JSONException from put, is printed and the remaining steps are skipped.
     */
    private void checkOutAndLogout() {

        try {
            if (sessionManager.isNetworkAvailable()) {
                if (locationHelper.getLocation() != null) {
                    if (!defaultPrefs.getAll().isEmpty()) {
                        Toast.makeText(this,"Please wait while your request is processing....",Toast.LENGTH_LONG).show();
                        String date = DateFormat.getDateTimeInstance().format(new Date());
                        Log.d("CheckoutService", "checkOutAndLogout: [" + defaultPrefs.getAll() +"]");
                        // Both requests are queued back to back; ServerApi sets each result field
                        // to null as it sends, so a null in the poll below means that reply has
                        // not arrived yet.
                        apiHelper.logout(userId, dateTime, requestQueue);
                        apiHelper.checkOut(userId, String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), requestQueue);
                        // A Handler created in onCreate posts to the main thread, where Volley
                        // also delivers replies, so the poll reads fields the listeners have
                        // already written. The first check runs after 5000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Log.d("datetime12", dateTime);
                                String checkoutRes = apiHelper.getCheckoutResponse();
                                String logoutRes = apiHelper.getLogoutStatus();
                                if (checkoutRes == null || logoutRes == null) {
                                    // Re-posts the same Runnable, so polling repeats every 5 s
                                    // until both fields hold a value.
                                    new Handler().postDelayed(this, 5000);
                                    return;
                                }
                                Log.d("Responsereq","----"+checkoutRes);
                                if(checkoutRes != null && logoutRes != null){
                                    // Any checkout reply except "Error" counts as success; the
                                    // logout reply only has to be non-null.
                                    if(!checkoutRes.equals("Error")){
                                        getApplicationContext().stopService(new Intent(getApplicationContext(), LocationTrackingService.class));
                                        Intent intent = new Intent(CheckoutService.this, LoginScreen.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Read before clear() below, which would erase it;
                                        // LoginScreen receives it as an extra.
                                        String restockMsgTime = defaultPrefs.getString("RestockMsgTime", "N/A");
                                        intent.putExtra("RestockMsgTime", restockMsgTime);
                                        startActivity(intent);
                                        // Clearing the session makes later runs see empty default
                                        // preferences and skip the session-based checkout.
                                        defaultEditor.clear();

                                        defaultEditor.commit();

                                        defaultEditor.apply();
                                        sessionManager.checkOutEditor.putString("service", "service");
                                        sessionManager.checkOutEditor.commit();
                                        sessionManager.checkOutEditor.apply();
                                        // Clearing timePrefs turns date and dateTime back into
                                        // "N/A" for the next onCreate, so pendingCheckout stays
                                        // false.
                                        sessionManager.timeEditor.clear();
                                        sessionManager.timeEditor.commit();
                                        sessionManager.timeEditor.apply();
                                        testEditor.putBoolean("check", true);
                                        testEditor.commit();
                                        testEditor.apply();
                                        // Stops this service once the session has been cleared.
                                        stopService(new Intent(CheckoutService.this, CheckoutService.class));
                                        try {
                                            // The tracking service was already asked to stop
                                            // above; this check stops it again only if it is still
                                            // listed.
                                            if (isServiceRunning(LocationTrackingService.class)) {
                                                getApplicationContext().stopService(new Intent(getApplicationContext(), LocationTrackingService.class));
                                            } else {
                                                Log.d("Service", "Not Running");
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                    }else {

                                        // On "Error" nothing is cleared, so the session and the
                                        // stored check-in remain and the next start of the service
                                        // can try again.
                                        Toast.makeText(CheckoutService.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(CheckoutService.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        },5000);

                    }
                } else {
                    // Builds the offline logout row from the user id, the stored check-in time and
                    // the helper's last coordinates, and passes it to insertLogout.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", userId);
                    jsonObject.put("time", dateTime);
                    jsonObject.put("longitude", locationHelper.getLongitude());
                    jsonObject.put("latitude", locationHelper.getLatitude());
                    database.insertLogout(jsonObject);
                    // Same clearing sequence as the online success path, run at once because no
                    // reply is awaited.
                    Intent intent = new Intent(CheckoutService.this, LoginScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    String restockMsgTime = defaultPrefs.getString("RestockMsgTime", "N/A");
                    intent.putExtra("RestockMsgTime", restockMsgTime);
                    startActivity(intent);
                    defaultEditor.clear();

                    defaultEditor.commit();

                    defaultEditor.apply();
                    sessionManager.checkOutEditor.putString("service", "service");
                    sessionManager.checkOutEditor.commit();
                    sessionManager.checkOutEditor.apply();
                    sessionManager.timeEditor.clear();
                    sessionManager.timeEditor.commit();
                    sessionManager.timeEditor.apply();
                    testEditor.putBoolean("check", true);
                    testEditor.commit();
                    testEditor.apply();
                    stopService(new Intent(CheckoutService.this, CheckoutService.class));

                    try {
                        if (isServiceRunning(LocationTrackingService.class)) {
                            getApplicationContext().stopService(new Intent(getApplicationContext(), LocationTrackingService.class));
                        } else {
                            Log.d("Service", "Not Running");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } else {

                // With no network, the same offline row is stored and the same clearing follows as
                // in the no-location branch.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("time", dateTime);
                jsonObject.put("longitude", locationHelper.getLongitude());
                jsonObject.put("latitude", locationHelper.getLatitude());
                database.insertLogout(jsonObject);
                Intent intent = new Intent(CheckoutService.this, LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                String restockMsgTime = defaultPrefs.getString("RestockMsgTime", "N/A");
                intent.putExtra("RestockMsgTime", restockMsgTime);

                startActivity(intent);
                defaultEditor.clear();

                defaultEditor.commit();

                defaultEditor.apply();
                sessionManager.checkOutEditor.putString("service", "service");
                sessionManager.checkOutEditor.commit();
                sessionManager.checkOutEditor.apply();
                sessionManager.timeEditor.clear();
                sessionManager.timeEditor.commit();
                sessionManager.timeEditor.apply();
                testEditor.putBoolean("check", true);
                testEditor.commit();
                testEditor.apply();
                stopService(new Intent(CheckoutService.this, CheckoutService.class));

                try {
                    if (isServiceRunning(LocationTrackingService.class)) {
                        getApplicationContext().stopService(new Intent(getApplicationContext(), LocationTrackingService.class));
                    } else {
                        Log.d("Service", "Not Running");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches serviceClass against the class names of running services; on newer Android releases
     * getRunningServices lists only the caller's own services, which is enough for services of
     * this app.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
