/*
 * Tests the MIR screen: a photo taken through the camera screen, a required competitor brand, then
 * a saved row that a receiver uploads and deletes. takePhoto sends the screen to CameraActivity
 * and back, and submit checks that both a picture and a brand exist before it stores the row and
 * finishes. The upload carries the fixed GPS coordinates, the comments and the photo as a Base64
 * JPEG. When offline the row stays in the table and nothing is sent.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.otaliastudios.cameraview.controls.Facing;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MIRActivityTest {

    @Before
    public void setUp() {
        Host.device();
        // The fixed fix is what later shows up as the uploaded x coordinate.
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    /**
     * Uses the back camera, then checks that the MIR screen shows the image and hides the
     * take-photo button, so only one picture is taken.
     */
    private static void takePhoto(MIRActivity mir) throws Exception {
        mir.findViewById(R.id.takePic).performClick();
        Activity camera = Host.next(CameraActivity.class);
        assertEquals(Facing.BACK, Host.facing(camera));
        Host.takePicture(camera);
        assertNotNull(((ImageView) mir.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, mir.findViewById(R.id.takePic).getVisibility());
    }
    @Test
    public void mirPhotoIsSavedAndUploaded() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.mirBtn).performClick();
        MIRActivity mir = Host.next(MIRActivity.class);
        takePhoto(mir);
        mir.findViewById(R.id.submitBtn).performClick(); // no brand chosen yet
        assertEquals("Please select any competitor brand.", ShadowToast.getTextOfLatestToast());
        // Once a brand is chosen, the brand check passes and the row stores it as "range".
        Host.choose(mir.findViewById(R.id.purposeSpinner), "Brooke Bond");
        ((EditText) mir.findViewById(R.id.addMir)).setText("New pack on the end cap");
        mir.findViewById(R.id.submitBtn).performClick();
        // Finishing right after submit shows that the save is local and does not wait for the
        // upload.
        assertTrue(mir.isFinishing());

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<JSONObject> rows = db.getMirs();
        assertEquals(1, rows.size());
        assertEquals("Brooke Bond", rows.get(0).getString("range"));

        // The reply comes after the receiver's 10 s poll interval: the row is still posted once.
        Host.run(500);
        // Idles the main looper for 3 s, then sleeps 12 s in real time, so the receiver's 10 s
        // poll has already passed when the reply arrives.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(12000);
        // The row leaves the table only after a successful post, so both conditions must hold
        // together.
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("sync/mir").isEmpty() && db.getMirs().isEmpty(), 20000));
        // A late reply must not cause a second post of the same row.
        assertEquals(1, stub.BackendStub.received("sync/mir").size());
        JsonObject sent = JsonParser.parseString(stub.BackendStub.received("sync/mir").get(0)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Brooke Bond", sent.get("range").getAsString());
        assertEquals("New pack on the end cap", sent.get("comments").getAsString());
        assertEquals("31.5205", sent.get("xcoordinate").getAsString());
        // The photo is sent as Base64, and FF D8 are the JPEG start-of-image bytes; decoding it as
        // a bitmap shows the whole image arrived.
        byte[] jpeg = Base64.decode(sent.get("image").getAsString(), Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void submitNeedsAPictureAndOfflineTheRowWaits() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.mirBtn).performClick();
        MIRActivity mir = Host.next(MIRActivity.class);
        // A brand is chosen but there is no photo, so the picture check is the one that fails.
        Host.choose(mir.findViewById(R.id.purposeSpinner), "Vital");
        mir.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please take MIR image.", ShadowToast.getTextOfLatestToast());
        assertFalse(mir.isFinishing());
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        // A refused submit stores nothing.
        assertTrue(db.getMirs().isEmpty());

        takePhoto(mir);
        Host.offline();
        // The row is saved and the screen finishes even when offline.
        mir.findViewById(R.id.submitBtn).performClick();
        assertTrue(mir.isFinishing());
        Host.run(4000);
        assertEquals(1, db.getMirs().size());
        // Four seconds later the row is still waiting and nothing has been posted.
        assertTrue(stub.BackendStub.received("sync/mir").isEmpty());
    }

    @Test
    public void withoutAPicturesFolderTheScreenWorksAndBackWorksWhenTheCameraIsLeftWithoutAPicture() throws Exception {
        // The first argument is passed to the helper as it stands, and MIRActivity gets a name
        // extra, as the hub would supply.
        assertTrue(Host.backClosesWithoutAPicturesFolder("Shelfcheck", MIRActivity.class,
                new Intent(Host.app(), MIRActivity.class).putExtra("name", "ali")));
    }
}
