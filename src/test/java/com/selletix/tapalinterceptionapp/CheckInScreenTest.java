/*
 * Logs in through LoginScreen to reach CheckInScreen, takes a front-camera selfie, and checks what
 * a check-in does in range, offline, out of range with an OTP, and with a store location of zero.
 * Posted check-ins are read back as JSON from the lines BackendStub records for fieldapi/Checkin,
 * each holding the sent params and the reply. setUp resets those lines so lastCheckIn sees only
 * the current test's posts. takeSelfie must come before any check-in tap, since it waits until the
 * check-in button is shown.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.otaliastudios.cameraview.controls.Facing;

import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CheckInScreenTest {

    // Imtiaz_Lahore is at 31.5204,74.3587 with 100 m allowed and geofencing on.
    private static final double STORE_LAT = 31.5204, STORE_LNG = 74.3587;

    @Before
    public void setUp() throws Exception {
        Host.device();
        // Clearing the recorded lines keeps lastCheckIn from picking up a post made by another
        // test.
        BackendStub.reset();
    }

    /** Logs ali in through LoginScreen and opens the CheckInScreen it asks for. */
    private CheckInScreen checkInScreen() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("ali");
        ((EditText) login.findViewById(R.id.password)).setText("ali123");
        login.findViewById(R.id.loginBtn).performClick();
        // The login reply arrives later, so this waits until an activity start is queued; peek
        // leaves it in place for Host.next to take and check as CheckInScreen.
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        CheckInScreen screen = Host.next(CheckInScreen.class);
        // Host.next returns the screen even if it finished itself during setup, which this
        // assertion catches.
        assertFalse("the screen closed itself", screen.isFinishing());
        return screen;
    }

    /** The selfie through the front camera, as the user takes it. */
    private void takeSelfie(CheckInScreen screen) throws Exception {
        screen.findViewById(R.id.takeSelfie).performClick();
        CameraActivity camera = Host.next(CameraActivity.class);
        // A selfie must open the camera on the front lens.
        assertEquals(Facing.FRONT, Host.facing(camera));
        Host.takePicture(camera);
        // Waiting for the check-in button to show makes sure the picture has come back before any
        // check-in is attempted.
        assertTrue(Host.runUntil(() -> screen.findViewById(R.id.checkInBtnDup).isShown(), 5000));
    }

    /**
     * Clicks one AlertDialog button, where which is a DialogInterface button constant, and then
     * gives its handler 100 ms.
     */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        Host.run(100);
    }

    private static JsonObject lastCheckIn() {
        List<String> lines = BackendStub.received("fieldapi/Checkin");
        assertFalse("no check-in posted", lines.isEmpty());
        // The newest line is used, since retries within one test leave earlier posts recorded.
        return JsonParser.parseString(lines.get(lines.size() - 1)).getAsJsonObject();
    }

    @Test
    public void checkInInRangeOpensTheNextScreen() throws Exception {
        Host.gpsAt(STORE_LAT, STORE_LNG);
        CheckInScreen screen = checkInScreen();
        // The map needs Google Play services, which this device lacks: the screen stays.
        screen.findViewById(R.id.mapBtn).performClick();
        Host.run(200);
        assertFalse("the screen closed itself", screen.isFinishing());
        takeSelfie(screen);

        screen.findViewById(R.id.checkInBtnDup).performClick();
        // A reply slower than the screen's 10 s wait is still taken: the stub answers only after that time.
        Host.answerWithSlowReply(DialogInterface.BUTTON_POSITIVE, 10);
        // The 15000 ms bound leaves room for the 10 s slow reply plus the screen's handling of it.
        assertTrue(Host.runUntil(screen::isFinishing, 15000));

        JsonObject posted = lastCheckIn();
        assertEquals("success", posted.get("reply").getAsString());
        JsonObject params = posted.getAsJsonObject("params");
        assertEquals("U1001", params.get("userid").getAsString());
        // A check-in at the store itself is not forced.
        assertEquals("false", params.get("forceCheckIn").getAsString());
        // The image param differs from emptyProfileImg, so the selfie was sent with the check-in.
        assertFalse(params.get("image").getAsString().equals("emptyProfileImg"));
        // A stored check-in time, the half-hour repeating alarm and the started location service
        // all show that the success path ran.
        assertFalse(PreferenceManager2.getInstance(Host.app()).timePrefs.getString("time", "").isEmpty());
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        assertEquals(LocationTrackingService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        // The module list turns the BA survey on, so the questionnaire comes next.
        QuestionaireScreen next = Host.next(QuestionaireScreen.class);
        assertEquals("Active", next.getIntent().getStringExtra("BA_questionaire"));
    }

    /**
     * Checks that a failed offline check-in leaves the button usable and posts nothing, and that
     * the retry once back online succeeds and, with no modules on, leads to the add-item screen.
     */
    @Test
    public void offlineCheckInCanBeRetriedAndWithoutModulesLeadsToTheAddItemScreen() throws Exception {
        Host.gpsAt(STORE_LAT, STORE_LNG);
        CheckInScreen screen = checkInScreen();
        takeSelfie(screen);
        // A store whose module list turns nothing on.
        PreferenceManager2.getInstance(Host.app()).modulePrefs.edit().clear().commit();

        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after going offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Host.offline();
        screen.findViewById(R.id.checkInBtnDup).performClick();
        // Confirming offline fails before posting: the toast shows, the button stays enabled and
        // nothing is recorded.
        press(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please check your internet connection3!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.checkInBtnDup).isEnabled());
        assertTrue(BackendStub.received("fieldapi/Checkin").isEmpty());

        // Restoring the saved NetworkInfo puts the device back online for the retry.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.checkInBtnDup).performClick();
        press(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.runUntil(screen::isFinishing, 15000));
        // With the module list cleared, the screen opened next is ResAddItemScreenMob instead of
        // the questionnaire.
        Host.next(ResAddItemScreenMob.class);
    }

    @Test
    public void outOfRangeAsksForTheOtpAndAWrongOneCanBeRetried() throws Exception {
        Host.gpsAt(STORE_LAT + 0.01, STORE_LNG); // about 1.1 km from the store
        CheckInScreen screen = checkInScreen();
        takeSelfie(screen);

        // A wrong OTP is refused with Permission Denied, and the screen stays open with the button
        // enabled for another try.
        enterOtp(screen, "1111");
        assertTrue(Host.runUntil(() -> "Permission Denied".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.checkInBtnDup).isEnabled());

        enterOtp(screen, "4321");
        assertTrue(Host.runUntil(screen::isFinishing, 15000));
        JsonObject params = lastCheckIn().getAsJsonObject("params");
        // An out-of-range check-in is sent as forced and carries the OTP that was typed.
        assertEquals("true", params.get("forceCheckIn").getAsString());
        assertEquals("4321", params.get("OTP").getAsString());
        assertEquals("success", lastCheckIn().get("reply").getAsString());
    }

    @Test
    public void aStoreLocationOfZeroIsReportedNotValid() throws Exception {
        Host.gpsAt(STORE_LAT, STORE_LNG);
        CheckInScreen screen = checkInScreen();
        takeSelfie(screen);
        // The store location is overwritten after the selfie, so the check-in tap below reads the
        // zero value.
        PreferenceManager2.getInstance(Host.app()).storeLocationEditor.putString("storeLocation", String.valueOf(0)).commit();

        screen.findViewById(R.id.checkInBtnDup).performClick();
        assertEquals("Store Location is not valid .", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * Out of range, each tap first shows the out-of-range toast and then the dialog with the OTP
     * field, where the given code is typed and confirmed.
     */
    private static void enterOtp(CheckInScreen screen, String otp) {
        screen.findViewById(R.id.checkInBtnDup).performClick();
        assertEquals("You are out of Range ", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.opt_pass)).setText(otp);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
