/*
 * Checks the hub's product price screen: every SKU gets a row with its current price, an edited
 * price is posted to fieldapi/productPrice with the user and location, and the new map is kept in
 * the prodPrice preferences. The post follows a confirmed dialog, and the hub starts again only
 * once the slow reply lands. A second test opens the screen as a fresh install with no saved price
 * map and checks that skipping still hands the store on to the competitor price screen.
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

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductPriceScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    @Test
    public void productPriceChangeFromTheHubIsPostedAndKept() throws Exception {
        Host.hub("ali", "ali123").findViewById(R.id.productPriceBtn).performClick();
        ProductPriceScreen screen = Host.next(ProductPriceScreen.class);
        LinearLayout grid = screen.findViewById(R.id.checkboxGrid);
        // All nine SKU rows are shown at once; the loop below changes only the matching row, from
        // 350 to 365.
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.skuLabel)).getText().toString().equals("Dipitt Ketchup Glass Bottle 290ml")) {
                assertEquals("350", ((EditText) row.findViewById(R.id.editPrice)).getText().toString());
                ((EditText) row.findViewById(R.id.editPrice)).setText("365");
            }
        }

        screen.findViewById(R.id.addItem).performClick();
        // A reply slower than the screen's 10 s wait is still taken: the stub answers only after that time.
        Host.answerWithSlowReply(DialogInterface.BUTTON_POSITIVE, 10);
        // Host.run(100) lets the confirmed submit start its work before the test waits on the
        // backend reply.
        Host.run(100);
        Host.awaitReply("fieldapi/productPrice", 0);
        // The next screen may start only after the slow reply, past the 10 s wait, so the test
        // polls for up to 12000 instead of checking once.
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 12000));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        List<String> posted = stub.BackendStub.received("fieldapi/productPrice");
        assertEquals(1, posted.size());
        JsonObject params = JsonParser.parseString(posted.get(0)).getAsJsonObject().getAsJsonObject("params");
        assertEquals("U1001", params.get("userid").getAsString());
        assertEquals("31.5205", params.get("xcoordinate").getAsString());
        // products is itself a JSON string inside params, so it is parsed a second time; all nine
        // SKUs are sent, not only the edited one.
        JsonArray products = JsonParser.parseString(params.get("products").getAsString()).getAsJsonArray();
        assertEquals(9, products.size());
        // Prices are sent as strings, so the edited row must read "365" in quotes.
        assertTrue(products.toString(), products.toString().contains("{\"itemName\":\"Dipitt Ketchup Glass Bottle 290ml\",\"price\":\"365\"}"));
        String kept = Host.app().getSharedPreferences("prodPrice", 0).getString("priceMap", "");
        // The same pair is written to the prodPrice preferences, so the new price outlives the
        // screen.
        assertTrue(kept, kept.contains("{\"itemName\":\"Dipitt Ketchup Glass Bottle 290ml\",\"price\":\"365\"}"));
    }

    @Test
    public void freshInstallStillPassesTheUserOnWhenSkipped() {
        // No price map saved yet.
        Intent intent = new Intent(Host.app(), ProductPriceScreen.class).putExtra("name", "ali").putExtra("uId", "U1001")
                .putExtra("city", "Lahore").putExtra("store", "Imtiaz_Lahore");
        ProductPriceScreen screen = Robolectric.buildActivity(ProductPriceScreen.class, intent).setup().get();
        screen.findViewById(R.id.skipItem).performClick();
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(CompetitorPriceScreen.class.getName(), next.getComponent().getClassName());
        // The store extra given to this screen is carried unchanged to the competitor screen.
        assertEquals("Imtiaz_Lahore", next.getStringExtra("store"));
    }
}
