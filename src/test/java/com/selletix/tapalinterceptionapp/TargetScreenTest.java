/*
 * Robolectric tests of the target screen on a 360x780 dp phone. A unit (Unit or Kg) and a brand
 * are chosen from spinners, and the screen posts to the stub's brewco target endpoints. The rows
 * of its RecyclerView are then read back as "target|assigned|achieved|percentage" strings. The
 * tests cover the rule that a unit must be chosen before a brand, the switch to kilograms, a brand
 * without targets, the Total row's style and sharing a screenshot.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A common phone screen: the target table sits in a ScrollView, where a RecyclerView lays out only the rows that
// fit the visible height (Robolectric's default 320x470 dp screen leaves room for one).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TargetScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    /**
     * Reads only the children the RecyclerView has laid out. The class-level qualifiers give the
     * list enough height for every row to be read.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.target)).getText() + "|" + ((TextView) row.findViewById(R.id.assigned)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.achieved)).getText() + "|" + ((TextView) row.findViewById(R.id.percentage)).getText());
        }
        return out;
    }

    private static JsonObject lastPost(String endpoint) {
        List<String> posts = stub.BackendStub.received(endpoint);
        // Returns the params of the newest post to the endpoint. It throws on an empty list, so it
        // is called only after a post has been waited for.
        return JsonParser.parseString(posts.get(posts.size() - 1)).getAsJsonObject().getAsJsonObject("params");
    }
    @Test
    public void storeTargetsByBrandInUnitsAndKilosAreShownAndShared() {
        Host.hub("ali", "ali123").findViewById(R.id.targetBtn).performClick();
        TargetScreen screen = Host.next(TargetScreen.class);
        RecyclerView table = screen.findViewById(R.id.rvTargets);

        Host.choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        // Choosing a brand before any unit only shows this toast, so the brand is chosen again
        // once the unit is set.
        assertEquals("Please select Unit first ", ShadowToast.getTextOfLatestToast());
        Host.choose(screen.findViewById(R.id.unitSpinner), "Unit");
        Host.choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        // The figures are store-wide: storeTargets adds up the seeded targets of every user of
        // ali's store for each SKU of the range. So 110 + 40 gives the Total of 150.
        assertTrue(Host.runUntil(() -> table.getAdapter() != null && table.getChildCount() == 3, 10000));
        assertEquals(List.of("DD 95gms|110|0|0", "DD 190gms|40|0|0", "Total|150|0|0"), rows(table));
        assertEquals("ali", lastPost("brewco/getStoreTargetSummary").get("username").getAsString());
        assertEquals("Tapal Danedar", lastPost("brewco/getStoreTargetSummary").get("range").getAsString());

        Host.choose(screen.findViewById(R.id.unitSpinner), "Kg");
        // Switching to Kg makes the screen post to getStoreKGsTargetSummary. There the stub
        // multiplies each unit figure by the pack weight taken from the SKU name: 110 × 0.095 =
        // 10.45, 40 × 0.19 = 7.6, for a total of 18.05.
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("brewco/getStoreKGsTargetSummary").isEmpty(), 10000));
        // The stub logs a request before it sends the reply, so the extra 500 ms lets the reply
        // reach the table after the log entry appears.
        Host.run(500);
        assertEquals(List.of("DD 95gms|10.45|0|0", "DD 190gms|7.6|0|0", "Total|18.05|0|0"), rows(table));

        screen.findViewById(R.id.screenShot).performClick();
        Host.assertPictureShared();
    }

    @Test
    public void aBrandWithoutTargetsShowsNoRowsOfTheBrandBefore() {
        // sara's store has Tapal Danedar targets but none for Dipitt.
        Host.hub("sara", "sara123").findViewById(R.id.targetBtn).performClick();
        TargetScreen screen = Host.next(TargetScreen.class);
        RecyclerView table = screen.findViewById(R.id.rvTargets);
        Host.choose(screen.findViewById(R.id.unitSpinner), "Unit");
        Host.choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        assertTrue(Host.runUntil(() -> table.getAdapter() != null && table.getChildCount() > 0, 10000));

        Host.choose(screen.findViewById(R.id.brandSpinner), "Dipitt");
        // The second post is the Dipitt request. The stub answers it with an empty targets array
        // and an error text, which the toast below repeats word for word.
        assertTrue(Host.runUntil(() -> stub.BackendStub.received("brewco/getStoreTargetSummary").size() == 2, 10000));
        Host.run(500);
        assertEquals("No target is assigned for Dipitt at this store", ShadowToast.getTextOfLatestToast());
        // The table is hidden instead of still showing the Tapal Danedar rows from before.
        assertEquals(View.GONE, table.getVisibility());
    }

    /**
     * The full screen size is repeated with xhdpi added, because method qualifiers without a
     * leading "+" replace the class-level ones.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void theTotalRowIsBoldAtItsDimensionSizeOnADenseScreen() {
        Host.hub("ali", "ali123").findViewById(R.id.targetBtn).performClick();
        TargetScreen screen = Host.next(TargetScreen.class);
        RecyclerView table = screen.findViewById(R.id.rvTargets);
        Host.choose(screen.findViewById(R.id.unitSpinner), "Unit");
        Host.choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        assertTrue(Host.runUntil(() -> table.getAdapter() != null && table.getChildCount() == 3, 10000));
        // Child 2 is the third and last row, which is the Total row.
        TextView total = table.getChildAt(2).findViewById(R.id.target);
        assertEquals("Total", total.getText().toString());
        assertEquals(Typeface.BOLD, total.getTypeface().getStyle());
        // The 0.5f delta covers getDimensionPixelSize rounding to whole pixels at xhdpi density.
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen._10sdp), total.getTextSize(), 0.5f);
    }
}
