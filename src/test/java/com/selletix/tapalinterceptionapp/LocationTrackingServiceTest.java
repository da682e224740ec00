/*
 * Checks that the location tracking service, once started with a plain intent, records one GPS
 * fix, remembers it as the last location and then posts it to the backend stub. The session values
 * written to the default preferences supply the name, city and store in the stored row. The upload
 * is checked only after the database row exists, so the test follows the data from the fix, to the
 * local table, to the request body.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {

    /**
     * Every test begins with a fresh device and an emptied backend record, so checks on received
     * requests only see this test's traffic.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
        BackendStub.reset();
    }

    @Test
    public void trackedLocationIsStoredAndUploaded() {
        // commit() writes the session synchronously, so the values are in place before the service
        // is created and reads them.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("name", "omar").putString("uId", "U1004")
                .putString("city", "Islamabad").putString("store", "Metro_Islamabad").commit();
        // A fixed fix makes the coordinates in the row, the last-location preference and the
        // upload exactly predictable.
        Host.gpsAt(33.6844, 73.0479);

        // Started by CheckInScreen after a check-in, with a plain intent.
        ServiceController<LocationTrackingService> service = Robolectric
                .buildService(LocationTrackingService.class, new Intent(Host.app(), LocationTrackingService.class)).create().startCommand(0, 1);
        // The service gets 2100 ms of scheduled work to take a reading, and the single-row check
        // below depends on only one reading fitting in that window.
        Host.run(2100);

        List<String> stored = new TapalDatabaseHelper(Host.app()).getUserLocations();
        assertEquals(1, stored.size());
        // The row is "id, name, city, store, time, latitude, longitude, flag", with any time text
        // and flag 1; the row itself is the failure message.
        assertTrue(stored.get(0), stored.get(0).matches("\\d+, omar, Islamabad, Metro_Islamabad, .+, 33\\.6844, 73\\.0479, 1"));
        // The last location is kept as "latitude,longitude" with no space, unlike the database
        // row.
        assertEquals("33.6844,73.0479", PreferenceManager2.getInstance(Host.app()).lastLocationPrefs.getString("lastLocation", ""));

        // locationReceiver, sent by the service while online, uploads the row to sync.example/location.
        assertTrue(Host.runUntil(() -> !BackendStub.received("sync/location").isEmpty(), 40000));
        JsonObject upload = JsonParser.parseString(BackendStub.received("sync/location").get(0)).getAsJsonObject();
        JsonObject params = upload.getAsJsonObject("params");
        assertEquals("omar", params.get("username").getAsString());
        assertEquals("Metro_Islamabad", params.get("store").getAsString());
        assertEquals("33.6844", params.get("xcoordinate").getAsString());
        assertEquals("73.0479", params.get("ycoordinate").getAsString());
        assertEquals("1", params.get("flag").getAsString());
        assertEquals("success", upload.get("reply").getAsString());
        // The time is a three-letter month, the day, a four-digit year and a 12-hour clock with AM
        // or PM.
        assertTrue(params.get("time").getAsString(), params.get("time").getAsString().matches("\\w{3} \\d{1,2} \\d{4} \\d{1,2}:\\d{2}:\\d{2} [AP]M"));
        service.destroy();
    }
}
