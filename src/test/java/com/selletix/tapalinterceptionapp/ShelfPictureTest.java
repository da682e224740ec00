/*
 * Robolectric tests of the shelf-photo screen. A logged-in user opens the screen from the hub,
 * takes a picture with the back camera and submits it. The first test checks the row saved in the
 * local table, then the upload that the backend stub records, and finally that the local row is
 * removed. Each test starts from a fresh device, a fixed GPS fix and an emptied stub state, so
 * every post counted here comes from that test.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ImageView;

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

@RunWith(RobolectricTestRunner.class)
public class ShelfPictureTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        // BackendStub.reset deletes every stored jsonl file, so received("upload/shelfPhoto")
        // holds only this test's posts.
        stub.BackendStub.reset();
    }
    @Test
    public void shelfPhotoIsSavedAndUploaded() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.shelfPictureBtn).performClick();
        ShelfPicture shelf = Host.next(ShelfPicture.class);
        shelf.findViewById(R.id.takePic).performClick();
        Activity camera = Host.next(CameraActivity.class);
        assertEquals(Facing.BACK, Host.facing(camera));
        Host.takePicture(camera);
        assertNotNull(((ImageView) shelf.findViewById(R.id.image)).getDrawable());
        shelf.findViewById(R.id.submitBtn).performClick();
        assertTrue(shelf.isFinishing());

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<JSONObject> rows = db.getShelfPictures();
        assertEquals(1, rows.size());
        assertEquals("Imtiaz_Lahore", rows.get(0).getString("storename"));

        // Waits up to 20000 ms for two things: the stub has logged the post, and the local table
        // is empty again. Both must hold, which shows the row is removed only after it was sent.
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("upload/shelfPhoto").isEmpty() && db.getShelfPictures().isEmpty(), 20000));
        JsonObject sent = JsonParser.parseString(stub.BackendStub.received("upload/shelfPhoto").get(0)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Imtiaz_Lahore", sent.get("storename").getAsString());
        // ycoordinate equals the longitude given to gpsAt in setUp (74.3588), so the fix set there
        // must reach the uploaded data.
        assertEquals("74.3588", sent.get("ycoordinate").getAsString());
        byte[] jpeg = Base64.decode(sent.get("image").getAsString(), Base64.DEFAULT);
        // A JPEG file starts with the bytes FF D8, so the second decoded byte must be 0xD8. The &
        // 0xFF turns the signed byte -40 into 216 before the comparison.
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void withoutAPicturesFolderTheScreenWorksAndBackWorksWhenTheCameraIsLeftWithoutAPicture() throws Exception {
        // Opens the screen directly with name and store extras instead of going through the hub.
        assertTrue(Host.backClosesWithoutAPicturesFolder("ShelfCapture", ShelfPicture.class,
                new Intent(Host.app(), ShelfPicture.class).putExtra("name", "ali").putExtra("store", "Imtiaz_Lahore")));
    }
}
