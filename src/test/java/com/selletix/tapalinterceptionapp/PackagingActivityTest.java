/*
 * Drives the packaging report from the hub under Robolectric: a brand spinner, a back-camera
 * photo, a comment, then submit. Submit is refused until a brand is chosen, and nothing reaches
 * the local table before that. Once accepted, the row is stored locally first and removed only
 * after the backend has received it under survey-sync/packaging. The second test covers a device
 * without a pictures folder. Each test starts from a fresh device, a fixed GPS fix and a reset
 * backend stub.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.otaliastudios.cameraview.controls.Facing;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackagingActivityTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    @Test
    public void packagingPhotoNeedsABrandAndIsSavedAndUploaded() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.packagingBtn).performClick();
        PackagingActivity packaging = Host.next(PackagingActivity.class);
        Spinner brands = packaging.findViewById(R.id.purposeSpinner);
        assertEquals("Select Brand", brands.getSelectedItem());
        // Four entries: the "Select Brand" prompt, which is selected at start, plus the brands
        // behind it.
        assertEquals(4, brands.getAdapter().getCount());

        packaging.findViewById(R.id.takePic).performClick();
        Activity camera = Host.next(CameraActivity.class);
        assertEquals(Facing.BACK, Host.facing(camera));
        Host.takePicture(camera);
        // The photo comes back to the packaging screen through the camera activity; a drawable on
        // the image view shows it arrived.
        assertNotNull(((ImageView) packaging.findViewById(R.id.image)).getDrawable());
        ((EditText) packaging.findViewById(R.id.addMir)).setText("Torn seal on two packs");

        // The helper is opened before the first submit so the same instance can confirm that the
        // refused submit wrote no row.
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        packaging.findViewById(R.id.submitBtn).performClick();
        // With the spinner still on its prompt, submit shows this toast, keeps the screen open and
        // stores nothing.
        assertEquals("Please select any brand.", ShadowToast.getTextOfLatestToast());
        assertFalse(packaging.isFinishing());
        assertTrue(db.getPackagings().isEmpty());

        Host.choose(brands, "Tapal Family Mixture");
        packaging.findViewById(R.id.submitBtn).performClick();
        assertTrue(packaging.isFinishing());
        // The accepted report is stored locally, with the brand name in its range column, before
        // any upload.
        List<JSONObject> rows = db.getPackagings();
        assertEquals(1, rows.size());
        assertEquals("Tapal Family Mixture", rows.get(0).getString("range"));

        // The upload runs in the background: the loop waits, with a limit of 20000, until the
        // backend holds a body and the local table is empty again, so the row is deleted only
        // after sending.
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("survey-sync/packaging").isEmpty() && db.getPackagings().isEmpty(), 20000));
        JsonObject sent = JsonParser.parseString(stub.BackendStub.received("survey-sync/packaging").get(0)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Tapal Family Mixture", sent.get("range").getAsString());
        assertEquals("Torn seal on two packs", sent.get("comments").getAsString());
        byte[] jpeg = Base64.decode(sent.get("image").getAsString(), Base64.DEFAULT);
        // The image travels as Base64; 0xD8 as the second decoded byte matches the JPEG
        // start-of-image marker FF D8.
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void withoutAPicturesFolderTheScreenWorksAndBackWorksWhenTheCameraIsLeftWithoutAPicture() throws Exception {
        assertTrue(Host.backClosesWithoutAPicturesFolder("BrandSurvey", PackagingActivity.class,
                new Intent(Host.app(), PackagingActivity.class).putExtra("name", "ali")));
    }
}
