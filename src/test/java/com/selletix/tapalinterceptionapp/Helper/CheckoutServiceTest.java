/*
 * Tests the periodic checkout alarm for a session whose last activity falls on an earlier day.
 * setUp writes the default preferences a login would leave and the time preferences a check-in
 * would leave. checkoutAlarmFires schedules and fires the alarm, then creates the CheckoutService
 * that the receiver asks to start. When offline, the logout is queued in the database and later
 * sent before the next login. When online, the logout and checkout are posted at once, location
 * tracking is stopped, and a screen left open goes to the login screen when it resumes.
 * assertSessionEndedAtLoginScreen holds the checks both paths share.
 */
package com.selletix.tapalinterceptionapp.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selletix.tapalinterceptionapp.CheckInScreen;
import com.selletix.tapalinterceptionapp.Host;
import com.selletix.tapalinterceptionapp.LocationTrackingService;
import com.selletix.tapalinterceptionapp.LoginScreen;
import com.selletix.tapalinterceptionapp.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.BackendStub;

/**
 * The half-hourly checkout alarm for a BA whose last activity (time prefs "date", written at check-in and by the
 * screens' saves) was on an earlier day: CheckoutService checks out at once, whatever the hour.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutServiceTest {

    /**
     * Written into time prefs "dateTime" in setUp; the logout must report this time, not the
     * moment the alarm fires.
     */
    private static final String LAST_ACTIVITY = "Jan 4, 2024 6:10:00 PM";

    @Before
    public void setUp() {
        Host.device();
        BackendStub.reset();
        // The checkout's coordinates are expected to be exactly this fix.
        Host.gpsAt(33.6844, 73.0479);
        // What login (default prefs) and check-in (time prefs) left for omar, a day before.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("name", "omar").putString("password", "omar123")
                .putString("uId", "U1004").putString("city", "Islamabad").putString("store", "Metro_Islamabad")
                .putString("RestockMsgTime", "RestockMsgTime").commit();
        // The time preferences are dated an earlier day, which is why the service checks out at
        // once.
        PreferenceManager2.getInstance(Host.app()).timeEditor.putString("date", "04-Jan-2024").putString("time", "06:10 PM")
                .putString("dateTime", LAST_ACTIVITY).commit();
    }

    @Test
    public void offlineCheckoutIsQueuedAndSentAtTheNextLogin() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before going offline so that the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Host.offline();

        checkoutAlarmFires();

        // Offline, the logout is kept as a database row carrying the user id, the last-activity
        // time and the fix.
        List<JSONObject> queued = new TapalDatabaseHelper(Host.app()).getLogouts();
        assertEquals(1, queued.size());
        assertEquals("U1004", queued.get(0).getString("userid"));
        assertEquals(LAST_ACTIVITY, queued.get(0).getString("time"));
        assertEquals(33.6844, queued.get(0).getDouble("xcoordinate"), 1e-9);
        assertSessionEndedAtLoginScreen();

        // Online again, the BA logs in: the queued logout goes to sync.example first, then the login.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The login screen that the checkout started, built from its intent.
        LoginScreen login = Host.next(LoginScreen.class);
        ((EditText) login.findViewById(R.id.userName)).setText("omar");
        ((EditText) login.findViewById(R.id.password)).setText("omar123");
        login.findViewById(R.id.loginBtn).performClick();
        // Up to 30 s of app clock for the login to finish and open the next screen.
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        assertEquals(CheckInScreen.class.getName(), shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName());

        JsonObject logout = first("sync/Logout"), checkout = first("sync/Checkout"), loggedIn = first("fieldapi/Login");
        assertEquals("U1004", params(logout).get("userid").getAsString());
        assertEquals(LAST_ACTIVITY, params(logout).get("time").getAsString());
        assertEquals("33.6844", params(checkout).get("xcoordinate").getAsString());
        assertEquals("73.0479", params(checkout).get("ycoordinate").getAsString());
        // The "t" stamps show that the queued logout was sent no later than the login.
        assertTrue(logout.get("t").getAsLong() <= loggedIn.get("t").getAsLong());
        // Sending the queued logout empties the logout table.
        assertEquals(0, new TapalDatabaseHelper(Host.app()).getEntryCount("logout"));
    }

    @Test
    public void onlineCheckoutPostsLogoutAndCheckoutAndOpenScreensBounceToLogin() {
        Intent fromLogin = new Intent(Host.app(), CheckInScreen.class).putExtra("name", "omar").putExtra("uId", "U1004")
                .putExtra("city", "Islamabad").putExtra("store", "Metro_Islamabad");
        // Paused, the check-in screen stands for a screen left in the background when the alarm
        // fires.
        ActivityController<CheckInScreen> checkIn = Robolectric.buildActivity(CheckInScreen.class, fromLogin).setup().pause();

        checkoutAlarmFires();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the replies come after the service's 5 s read
        // Waits in real time until the checkout post has reached the stub.
        Host.awaitReply("fieldapi/Checkout", 0);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 8000));

        JsonObject logout = first("fieldapi/Logout"), checkout = first("fieldapi/Checkout");
        assertEquals("U1004", params(logout).get("userid").getAsString());
        assertEquals(LAST_ACTIVITY, params(logout).get("time").getAsString());
        assertEquals("33.6844", params(checkout).get("xcoordinate").getAsString());
        // Online, nothing is queued.
        assertTrue(new TapalDatabaseHelper(Host.app()).getLogouts().isEmpty());
        assertSessionEndedAtLoginScreen();
        boolean trackingStopped = false;
        // Drains every recorded service stop; only one of them needs to be the tracking service.
        for (Intent stopped; (stopped = shadowOf(Host.app()).getNextStoppedService()) != null; ) {
            trackingStopped |= LocationTrackingService.class.getName().equals(stopped.getComponent().getClassName());
        }
        assertTrue(trackingStopped);

        // The check-in screen left open comes back to the front and goes to the login screen.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // drop the checkout's own start(s) of LoginScreen
        }
        // Resuming brings the screen to the front, where it sees the session has ended.
        checkIn.resume();
        assertEquals(LoginScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(checkIn.get().isFinishing());
    }

    /** The alarm that check-in and the screens set goes off; CheckoutReceiver starts CheckoutService, which works in onCreate. */
    private static void checkoutAlarmFires() {
        // Sets the alarm the same way the app does, so the test fires the real scheduled intent.
        PreferenceManager2.getInstance(Host.app()).scheduleCheckoutAlarm(Host.app());
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Fires the earliest alarm scheduled; setUp schedules no other.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Host.run(100);
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(CheckoutService.class.getName(), service.getComponent().getClassName());
        // Only create() is run, with no start command.
        Robolectric.buildService(CheckoutService.class, service).create();
    }

    private static void assertSessionEndedAtLoginScreen() {
        Intent toLogin = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), toLogin.getComponent().getClassName());
        // Checks just these two flags by masking them, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                toLogin.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // The whole default preference file is cleared; the map's text becomes the failure
        // message.
        assertTrue(session.getAll().toString(), session.getAll().isEmpty());
        PreferenceManager2 prefs = PreferenceManager2.getInstance(Host.app());
        // checkOutPrefs must hold "service" under the key "service" once the checkout is done.
        assertEquals("service", prefs.checkOutPrefs.getString("service", ""));
        // The last-activity time is removed, so an old date cannot trigger a second checkout.
        assertFalse(prefs.timePrefs.contains("dateTime"));
    }

    private static JsonObject first(String endpoint) {
        List<String> lines = BackendStub.received(endpoint);
        // The message names the endpoint, so a missing post can be told from a wrong value.
        assertFalse("nothing received at " + endpoint, lines.isEmpty());
        return JsonParser.parseString(lines.get(0)).getAsJsonObject();
    }

    private static JsonObject params(JsonObject line) {
        return line.getAsJsonObject("params");
    }
}
