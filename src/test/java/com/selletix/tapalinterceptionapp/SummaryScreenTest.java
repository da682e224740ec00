/*
 * Robolectric tests of the summary screen opened from the hub. They cover the record counts it
 * shows, the target or brand-wise table filled from the stub's getUserTarget answer, the pixel
 * size of its total row and sharing a screenshot. The helpers online(), shown() and rows() turn
 * device state and views into plain strings, so assertions compare text. Every test starts from a
 * fresh device, a fixed GPS fix and an emptied stub state.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SummaryScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    /** The device's network comes back (Wi-Fi). */
    private static void online() {
        // Sets a connected Wi-Fi network as the active one on Robolectric's shadow
        // ConnectivityManager. Code that asks this manager for the active network then sees a
        // connection again.
        ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads each child the RecyclerView has laid out and joins the texts of the given view ids
     * with "|". For example, the ids target, assigned, achieved and percentage on the last row
     * give "Total|150|0|0". Rows that were not laid out are not children, so they are not read.
     */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                // The separator goes in only when the line already holds text, so it appears
                // between fields and never in front of the first.
                line.append(line.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            }
            out.add(line.toString());
        }
        return out;
    }
    @Test
    public void summaryShowsStoredRowsAndTheTargetsTheServerReportsAndIsShared() throws Exception {
        CustomerScreen hub = Host.hub("ali", "ali123");
        // A MIR photo taken while offline waits in the table.
        Host.offline();
        hub.findViewById(R.id.mirBtn).performClick();
        MIRActivity mir = Host.next(MIRActivity.class);
        mir.findViewById(R.id.takePic).performClick();
        Host.takePicture(Host.next(CameraActivity.class));
        Host.choose(mir.findViewById(R.id.purposeSpinner), "Lipton");
        mir.findViewById(R.id.submitBtn).performClick();
        assertTrue(mir.isFinishing());
        // The connection comes back before the summary opens, because its target table is fetched
        // from the stub.
        online();

        hub.findViewById(R.id.summaryBtn).performClick();
        SummaryScreen summary = Host.next(SummaryScreen.class);
        // Exactly one MIR row comes from the offline submit above. This test takes no shelf photo,
        // so that count is 0.
        assertEquals("MIR Records: 1", shown(summary, R.id.mirRecords));
        assertEquals("Shelf Photo Records: 0", shown(summary, R.id.shelfPhotoRecords));
        // The expected texts are built from ProductCatalog's static counters at this point, so the
        // check holds whatever values they carry.
        assertEquals("Offline Records: " + ProductCatalog.pendingOrderCount, shown(summary, R.id.syncData));
        assertEquals("Out Of Stock Offline Records: " + ProductCatalog.pendingOutOfStockCount, shown(summary, R.id.OutofStockData));

        RecyclerView table = summary.findViewById(R.id.rvTargets);
        // Five rows are expected: ali's four seeded SKU targets plus a Total row. Achieved stays 0
        // because no interception was uploaded, so the stub finds no accepted sales. The Total
        // row's assigned value is 60+40+30+20 = 150.
        assertTrue(Host.runUntil(() -> table.getChildCount() == 5, 10000));
        assertEquals("Ambassador: ali", shown(summary, R.id.txtBaName));
        assertEquals("Store: Imtiaz Lahore", shown(summary, R.id.txtStoreName));
        // The stub counts the seeded users whose store equals ali's store and reports that number
        // as usersAssignedToStore.
        assertEquals("Assigned Users: 3", shown(summary, R.id.txtUserAssigned));
        assertEquals("Target Details", shown(summary, R.id.txtTargetDetails));
        assertEquals(List.of("Tapal Danedar 95gms|60|0|0", "Tapal Danedar 190gms|40|0|0", "Tapal Family Mixture 170gms|30|0|0",
                "Dipitt Hot Sauce Small Bottle 70ml|20|0|0", "Total|150|0|0"),
                rows(table, R.id.target, R.id.assigned, R.id.achieved, R.id.percentage));

        summary.findViewById(R.id.screenShot).performClick();
        Host.assertPictureShared();
    }

    @Test
    public void withoutTargetsTheBrandWiseUnitsAreShown() {
        // With no seeded targets for omar, the stub sends an empty targets array and no totals,
        // and the table shows rangeWiseUnitCount instead. That gives one row per catalogue range,
        // each 0 because nothing was sold.
        Host.hub("omar", "omar123").findViewById(R.id.summaryBtn).performClick();
        SummaryScreen summary = Host.next(SummaryScreen.class);
        RecyclerView table = summary.findViewById(R.id.rvTargets);
        assertTrue(Host.runUntil(() -> table.getChildCount() == 4, 10000));
        assertEquals("Brand Wise Details", shown(summary, R.id.txtTargetDetails));
        assertEquals(View.GONE, summary.findViewById(R.id.txtTargetPercentage).getVisibility());
        assertEquals(List.of("Tapal Danedar|0", "Tapal Family Mixture|0", "Tapal Green Tea|0", "Dipitt|0"),
                rows(table, R.id.rangeName, R.id.count));
    }

    /**
     * Under xhdpi a dimension's pixel size differs from its dp value, so the assertion shows the
     * text size comes from R.dimen._5sdp. The 0.5f delta covers getDimensionPixelSize rounding to
     * whole pixels.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void theTotalRowIsAtItsDimensionSizeOnADenseScreen() {
        Host.hub("ali", "ali123").findViewById(R.id.summaryBtn).performClick();
        SummaryScreen summary = Host.next(SummaryScreen.class);
        RecyclerView table = summary.findViewById(R.id.rvTargets);
        assertTrue(Host.runUntil(() -> table.getChildCount() == 5, 10000));
        // Child 4 is the last of the five rows, which is the Total row.
        TextView total = table.getChildAt(4).findViewById(R.id.target);
        assertEquals("Total", total.getText().toString());
        assertEquals(summary.getResources().getDimensionPixelSize(R.dimen._5sdp), total.getTextSize(), 0.5f);
    }
}
