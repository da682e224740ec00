/*
 * Robolectric tests of the supervisor check-in started from the hub. A supervisor name is typed, a
 * selfie is taken with the front camera and the check-in is confirmed in a dialog. The test then
 * reads back the post the stub stored under fieldapi/supervisorCheckin, together with the reply it
 * gave. On success the screen finishes and the hub comes next; on refusal the screen stays open
 * with its button enabled for another try.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.otaliastudios.cameraview.controls.Facing;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class Supervisor_CheckInTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
        BackendStub.reset();
        Host.gpsAt(31.5204, 74.3587); // at Imtiaz_Lahore
    }

    /** ali logs in, and from the hub a supervisor check-in is started for the typed supervisor. */
    private Supervisor_CheckIn fromHub(String supervisor) {
        CustomerScreen hub = Host.hub("ali", "ali123");
        ((EditText) hub.findViewById(R.id.supervisorName)).setText(supervisor);
        hub.findViewById(R.id.supervisorCheckInBtn).performClick();
        return Host.next(Supervisor_CheckIn.class);
    }

    /** Selfie through the front camera, then check-in confirmed; returns after the reply was read. */
    private static void checkIn(Supervisor_CheckIn screen) throws Exception {
        screen.findViewById(R.id.takeSelfie).performClick();
        CameraActivity camera = Host.next(CameraActivity.class);
        assertEquals(Facing.FRONT, Host.facing(camera));
        Host.takePicture(camera);
        // Waits up to 5000 ms for the check-in button to be shown after the picture is taken.
        assertTrue(Host.runUntil(() -> screen.findViewById(R.id.checkInBtnDup).isShown(), 5000));

        // The confirmation goes through the positive button of the latest dialog that Robolectric
        // recorded.
        screen.findViewById(R.id.checkInBtnDup).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 11000 ms run gives the post and its reply time to be handled before any caller reads
        // lastPost.
        Host.run(11000);
    }

    private static JsonObject lastPost() {
        List<String> lines = BackendStub.received("fieldapi/supervisorCheckin");
        assertFalse("no supervisor check-in posted", lines.isEmpty());
        // Returns the newest stored line, so after a retry the last attempt is the one checked.
        // The assertFalse gives a readable failure instead of an index error when nothing was
        // posted.
        return JsonParser.parseString(lines.get(lines.size() - 1)).getAsJsonObject();
    }

    @Test
    public void supervisorCheckInReachesTheHub() throws Exception {
        Supervisor_CheckIn screen = fromHub("kamran");
        checkIn(screen);

        JsonObject params = lastPost().getAsJsonObject("params");
        // supervisorid carries the typed name. The stub looks it up by name first and then by id.
        assertEquals("kamran", params.get("supervisorid").getAsString());
        assertEquals("Imtiaz_Lahore", params.get("store").getAsString());
        // The image field must hold the selfie, not the string emptyProfileImg.
        assertFalse(params.get("image").getAsString().equals("emptyProfileImg"));
        // The stub answers {"state":"success"} only when the supervisor's seeded store equals the
        // posted store.
        assertTrue(lastPost().get("reply").getAsString().contains("success"));

        assertTrue(screen.isFinishing());
        Host.next(CustomerScreen.class);
    }

    @Test
    public void refusedSupervisorLeavesTheScreenReadyToRetry() throws Exception {
        Supervisor_CheckIn screen = fromHub("hina"); // hina supervises another store
        checkIn(screen);

        assertTrue(lastPost().get("reply").getAsString().contains("Permission Denied"));
        // No activity was started after the refusal, unlike the success path, where CustomerScreen
        // comes next.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.checkInBtnDup).isEnabled());
    }
}
