/*
 * Drives the competitor-price screen under Robolectric against a stubbed backend. The first test
 * reaches the screen from the hub after a login, edits one row's price, confirms the add dialog
 * with a reply that arrives late, and then checks both the posted JSON and the price map kept in
 * shared preferences. The second test opens the screen directly with intent extras and checks that
 * skipping leads to the out-of-stock screen. setUp fixes the device, its GPS position and the
 * stub's record before each test, so the coordinates asserted later are exactly the ones set
 * there.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompetitorPriceScreenTest {

    @Before
    public void setUp() {
        // Must come first: it clears the preference singleton and grants permissions before any
        // screen reads them.
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        // Clears the stub's record so that received() lists only this test's posts; the later
        // check expects exactly one.
        stub.BackendStub.reset();
    }
    @Test
    public void competitorPricesFromTheHubArePostedAndKept() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.competitorPriceBtn).performClick();
        CompetitorPriceScreen screen = Host.next(CompetitorPriceScreen.class);
        LinearLayout grid = screen.findViewById(R.id.checkboxGrid);
        // The grid holds one row per product; the posted products array must have the same length
        // of 5.
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Rows are found by their label rather than their position, so a change in row order
            // does not break the edit.
            if (((TextView) row.findViewById(R.id.skuLabel)).getText().toString().equals("Brooke Bond Supreme 95gms")) {
                assertEquals("150", ((EditText) row.findViewById(R.id.editPrice)).getText().toString());
                ((EditText) row.findViewById(R.id.editPrice)).setText("155");
            }
        }

        screen.findViewById(R.id.addItem).performClick();
        // A reply slower than the screen's 10 s wait is still taken: the stub answers only after that time.
        Host.answerWithSlowReply(DialogInterface.BUTTON_POSITIVE, 10);
        // Lets the dialog's click handler start the post on the app's clock before the test waits
        // in real time.
        Host.run(100);
        // before = 0: waits in real time until at least one post has arrived, then 200 ms more.
        Host.awaitReply("fieldapi/competitorPrice", 0);
        // Up to 12000 ms of app clock in 100 ms steps, which covers the screen's 10 s wait with
        // room to spare.
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 12000));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        List<String> posted = stub.BackendStub.received("fieldapi/competitorPrice");
        assertEquals(1, posted.size());
        // Each recorded line is a JSON object whose request fields sit under "params".
        JsonObject params = JsonParser.parseString(posted.get(0)).getAsJsonObject().getAsJsonObject("params");
        assertEquals("Imtiaz_Lahore", params.get("store").getAsString());
        assertEquals("Lahore", params.get("city").getAsString());
        // Coordinates travel as strings and must equal the fix given in setUp.
        assertEquals("31.5205", params.get("xcoordinate").getAsString());
        assertEquals("74.3588", params.get("ycoordinate").getAsString());
        // "products" holds a JSON array encoded as a string, so it is parsed a second time.
        JsonArray products = JsonParser.parseString(params.get("products").getAsString()).getAsJsonArray();
        assertEquals(5, products.size());
        assertTrue(products.toString(), products.toString().contains("{\"itemName\":\"Brooke Bond Supreme 95gms\",\"price\":\"155\"}"));
        // Default "" makes a missing map fail the contains check below instead of throwing.
        String kept = Host.app().getSharedPreferences("competitorPrice", 0).getString("priceMap", "");
        assertTrue(kept, kept.contains("{\"itemName\":\"Brooke Bond Supreme 95gms\",\"price\":\"155\"}"));
    }

    @Test
    public void freshInstallSetsUpAndSkipAfter23HoursOpensTheRestockFlow() {
        // No price map saved yet; the last skip was 23 hours ago, at a later hour of day than now.
        Intent intent = new Intent(Host.app(), CompetitorPriceScreen.class).putExtra("name", "ali").putExtra("uId", "U1001")
                .putExtra("city", "Lahore").putExtra("store", "Imtiaz_Lahore")
                .putExtra("RestockMsgTime", new Date(System.currentTimeMillis() - 23 * 3600000L).toString());
        // setup() runs create, start and resume, so the skip button is ready to click.
        CompetitorPriceScreen screen = Robolectric.buildActivity(CompetitorPriceScreen.class, intent).setup().get();
        screen.findViewById(R.id.skipItem).performClick();
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(OutOfStockAddItemScreen.class.getName(), next.getComponent().getClassName());
        // The store extra must be passed on to the next screen.
        assertEquals("Imtiaz_Lahore", next.getStringExtra("store"));
    }
}
