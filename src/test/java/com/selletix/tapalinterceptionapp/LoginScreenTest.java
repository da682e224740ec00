/*
 * Drives the login screen through a good login, a saved session and refused logins, against the
 * backend stub. A good login should open the check-in screen with the user's extras, store a
 * hashed password and fill the preference groups and the database. Those stores hold the
 * catalogue, daily list, questions, areas, competitors, module switches, out-of-stock items and
 * campaign images. A refused or offline attempt must leave the screen usable, send nothing more
 * and write no session. A complete saved session should skip the backend entirely.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
        BackendStub.reset();
    }

    @Test
    public void goodLoginReachesCheckInWithTheCatalogue() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // The refused attempt comes first, and the test waits for the button to be enabled again,
        // since a click on the disabled button would be ignored.
        logIn(login, "sara", "wrong");
        assertTrue(Host.runUntil(() -> login.findViewById(R.id.loginBtn).isEnabled(), 8000));
        logIn(login, "sara", "sara123");
        // The reply comes after the screen's first look at it (5 s); the refusal before is not read again.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        // After the clock moves on, idling runs the tasks now due, so the screen's first look at
        // the reply happens before the stub has answered.
        ShadowLooper.idleMainLooper();
        // Waits for the reply to the second login request, as the first request was the refusal.
        Host.awaitReply("fieldapi/Login", 1);

        // The next activity may start only after several catalogue requests finish, hence the wait
        // of up to 30 s.
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        Intent next = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(CheckInScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("sara", next.getStringExtra("name"));
        assertEquals("U1003", next.getStringExtra("uId"));
        assertEquals("Karachi", next.getStringExtra("city"));
        assertEquals("Chase_Up_Karachi", next.getStringExtra("store"));
        // The login screen finishes, so a later back press does not return to it.
        assertTrue(login.isFinishing());

        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(Host.app());
        assertEquals("U1003", session.getString("uId", ""));
        // The password is stored as Base64 of the SHA-256 digest of its UTF-8 bytes, never as the
        // typed text.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("sara123".getBytes(StandardCharsets.UTF_8))),
                session.getString("password", ""));
        PreferenceManager2 prefs = PreferenceManager2.getInstance(Host.app());
        assertTrue(prefs.itemPrefs.getString("skus", "").contains("Tapal Family Mixture 430gms"));
        assertTrue(prefs.itemPrefs.getString("ranges", "").contains("Tapal Danedar"));
        assertTrue(prefs.dailyPrefs.getString("daily", "").contains("Tapal Danedar 475gms"));
        // Any value longer than "[]" means that a non-empty JSON array of questions was saved.
        assertTrue(prefs.questionPrefs.getString("productiveQuestions", "[]").length() > 2);
        assertTrue(prefs.areaPrefs.getString("areaArrayList", "").contains("Clifton"));
        assertTrue(prefs.competitorsPrefs.getString("mirCompetitorsList", "").contains("Lipton"));
        assertEquals("true", prefs.modulePrefs.getString("CompetitorPriceScreen", ""));
        // The out-of-stock list for the user's store comes from the database and not from
        // preferences.
        assertEquals(Arrays.asList("Tapal Family Mixture 430gms"),
                new TapalDatabaseHelper(Host.app()).getCurrentlyOOSProducts("Chase_Up_Karachi"));

        // Both images of the Karachi campaign are saved under Pictures/.BrandCampaign and listed by path.
        JSONArray images = new JSONArray(prefs.campaignPrefs.getString("Summer Tea", "[]"));
        assertEquals(2, images.length());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".BrandCampaign");
        for (int i = 0; i < images.length(); i++) {
            // Each campaign entry's "text" field holds the absolute path of a saved image file.
            File image = new File(images.getJSONObject(i).getString("text"));
            assertEquals(folder, image.getParentFile());
            assertTrue(image.length() > 0);
        }
        // The two requests are the refused login and the accepted one; no retry was sent.
        assertEquals(2, BackendStub.received("fieldapi/Login").size());
    }

    @Test
    public void savedSessionGoesStraightToCheckIn() {
        // When name, password, uId, city and store are all saved, the screen forwards at once.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("name", "ali").putString("password", "ali123")
                .putString("uId", "U1001").putString("city", "Lahore").putString("store", "Imtiaz_Lahore").commit();

        Robolectric.buildActivity(LoginScreen.class).setup();
        Host.run(2000);

        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(CheckInScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("U1001", next.getStringExtra("uId"));
        assertEquals("Imtiaz_Lahore", next.getStringExtra("store"));
        // No login request shows that the saved session was used without going to the backend.
        assertTrue(BackendStub.received("fieldapi/Login").isEmpty());
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreen() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();

        // An empty password is caught on the device with a toast, before any request is made.
        logIn(login, "ali", "");
        assertEquals("Please fill all fields!", ShadowToast.getTextOfLatestToast());

        logIn(login, "ali", "wrong");
        // Only the stub's refusal produces this toast, so waiting for it shows that the reply was
        // handled.
        assertTrue(Host.runUntil(() -> "The email or password you entered is not valid!".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(Host.runUntil(() -> login.findViewById(R.id.loginBtn).isEnabled(), 8000));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progress_view).getVisibility());
        // A refused login fetches no questions and saves no uId.
        assertTrue(BackendStub.received("api/getQuestions").isEmpty());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("uId", ""));

        // When offline, the connection check fails before any request is sent, and the button is
        // never disabled.
        Host.offline();
        logIn(login, "ali", "ali123");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());

        // Six seconds later nothing has started and the screen is still open; the one login
        // request is the refused one.
        Host.run(6000);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(1, BackendStub.received("fieldapi/Login").size());
    }

    /**
     * The fields are filled and the button clicked in the same way that a user would do it.
     */
    private static void logIn(LoginScreen login, String user, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }
}
