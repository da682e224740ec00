/*
 * Exercises the brand-filtered price screen, reached from the hub or from the check-in chain.
 * Choosing a brand narrows the grid, yet a confirmed submit still posts every SKU's price and
 * updates the prodPrice preference map, which a later login brings back from the backend. From
 * check-in, back is ignored and skip moves on to competitor prices without posting. Non-number
 * prices and offline submits are refused without posting or leaving the screen. The helpers read
 * and edit grid rows by SKU label and read the stored map; closeFinished stands in for the system
 * removing a finished screen's window.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductPriceWithRangeScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    /**
     * The system's part when a screen has finished: its window goes, and its views with it (a progress
     * animation the screen left running would otherwise keep the main looper busy for ever).
     */
    private static void closeFinished(Activity screen) {
        // Only finished screens are torn down; a live one keeps its window so the test can still
        // inspect it. removeViewImmediate detaches the decor view at once rather than on a later
        // looper pass.
        if (screen.isFinishing()) {
            screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
        }
    }
    private static List<String> rows(ProductPriceWithRangeScreen screen) {
        List<String> out = new ArrayList<>();
        LinearLayout grid = screen.findViewById(R.id.checkboxGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Each row becomes "label=price", so a whole grid can be compared as one list.
            out.add(((TextView) row.findViewById(R.id.skuLabel)).getText() + "=" + ((EditText) row.findViewById(R.id.editPrice)).getText());
        }
        return out;
    }

    private static void setPrice(ProductPriceWithRangeScreen screen, String sku, String price) {
        LinearLayout grid = screen.findViewById(R.id.checkboxGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (sku.equals(((TextView) row.findViewById(R.id.skuLabel)).getText().toString())) {
                ((EditText) row.findViewById(R.id.editPrice)).setText(price);
                // Stops at the first row whose label matches.
                return;
            }
        }
        // A label missing from the grid fails the test here instead of leaving the edit silently
        // undone.
        throw new AssertionError(sku + " has no row");
    }

    private static void submitAndConfirm(ProductPriceWithRangeScreen screen) {
        screen.findViewById(R.id.addItem).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm must be the latest dialog; its message is checked before the positive button
        // is pressed.
        assertEquals("Are you sure to submit", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.run(100) gives the work started by the confirm a short time to run.
        Host.run(100);
    }

    private static String storedPrice(String sku) {
        // With no map stored yet, "[]" parses to an empty array and the loop finds nothing.
        JsonArray map = JsonParser.parseString(Host.app().getSharedPreferences("prodPrice", 0).getString("priceMap", "[]")).getAsJsonArray();
        for (JsonElement e : map) {
            if (sku.equals(e.getAsJsonObject().get("itemName").getAsString())) {
                return e.getAsJsonObject().get("price").getAsString();
            }
        }
        // null means the SKU has no entry in the stored map.
        return null;
    }
    @Test
    public void brandPriceChangeIsPostedAndComesBackWithTheNextLogin() {
        Host.hub("ali", "ali123").findViewById(R.id.priceWithRangeBtn).performClick();
        ProductPriceWithRangeScreen prices = Host.next(ProductPriceWithRangeScreen.class);
        assertEquals(9, rows(prices).size());

        Host.choose(prices.findViewById(R.id.brandSpinner), "Tapal Danedar");
        // Choosing the brand leaves only its three SKUs, priced 160, 310 and 760.
        assertEquals(List.of("Tapal Danedar 95gms=160", "Tapal Danedar 190gms=310", "Tapal Danedar 475gms=760"), rows(prices));
        setPrice(prices, "Tapal Danedar 95gms", "175");
        submitAndConfirm(prices);
        Host.awaitReply("fieldapi/productPrice", 0);

        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 12000));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prices.isFinishing());
        List<String> posted = stub.BackendStub.received("fieldapi/productPrice");
        assertEquals(1, posted.size());
        JsonObject params = JsonParser.parseString(posted.get(0)).getAsJsonObject().getAsJsonObject("params");
        // The post carries the store, the user id and the GPS latitude 31.5205 as xcoordinate.
        assertEquals("Imtiaz_Lahore", params.get("store").getAsString());
        assertEquals("U1001", params.get("userid").getAsString());
        assertEquals("31.5205", params.get("xcoordinate").getAsString());
        JsonArray products = JsonParser.parseString(params.get("products").getAsString()).getAsJsonArray();
        // Although the grid showed three rows, all nine SKUs are posted, with 175 in place of 160
        // for the edited one.
        assertEquals(9, products.size());
        assertTrue(products.toString(), products.toString().contains("{\"itemName\":\"Tapal Danedar 95gms\",\"price\":\"175\"}"));
        assertEquals("175", storedPrice("Tapal Danedar 95gms"));

        // A logout clears the default preferences; then another BA of the store logs in on this device.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().clear().commit();
        // The price map is cleared as well, so the 175 read below cannot be left over from the
        // submit; it has to come back through the new login.
        Host.app().getSharedPreferences("prodPrice", 0).edit().clear().commit();
        Host.logIn("bilal", "bilal123");
        assertEquals("175", storedPrice("Tapal Danedar 95gms"));
        // An untouched SKU comes back at its unchanged 310.
        assertEquals("310", storedPrice("Tapal Danedar 190gms"));
    }

    @Test
    public void checkInChainSkipGoesToCompetitorPricesWithoutPosting() {
        Host.logIn("ali", "ali123");
        Intent fromCheckIn = new Intent(Host.app(), ProductPriceWithRangeScreen.class)
                .putExtra("name", "ali").putExtra("uId", "U1001").putExtra("time", "Jan 5, 2024 3:07:12 PM")
                .putExtra("city", "Lahore").putExtra("store", "Imtiaz_Lahore");
        ProductPriceWithRangeScreen prices = Robolectric.buildActivity(ProductPriceWithRangeScreen.class, fromCheckIn).setup().get();
        setPrice(prices, "Tapal Danedar 95gms", "999");
        // Opened from check-in, the screen ignores back and stays open.
        prices.onBackPressed();
        assertFalse(prices.isFinishing());

        prices.findViewById(R.id.skipItem).performClick();
        // The skip finishes this screen; removing its window keeps a left-running animation from
        // holding the looper while the next screen is awaited.
        closeFinished(prices);
        CompetitorPriceScreen competitor = Host.next(CompetitorPriceScreen.class);
        assertEquals("U1001", competitor.getIntent().getStringExtra("uId"));
        assertEquals("Imtiaz_Lahore", competitor.getIntent().getStringExtra("store"));
        competitor.findViewById(R.id.skipItem).performClick();
        closeFinished(competitor);
        // Skipping competitor prices as well leads on to the restock screen.
        Host.next(ResAddItemScreenMob.class);

        // After a further 1000, neither price endpoint has been called and the stored price is
        // still the original 160, not the 999 typed before skipping.
        Host.run(1000);
        assertTrue(stub.BackendStub.received("productPrice").isEmpty());
        assertTrue(stub.BackendStub.received("competitorPrice").isEmpty());
        assertEquals("160", storedPrice("Tapal Danedar 95gms"));
    }

    @Test
    public void nonNumberPriceIsRefusedAndOfflineNothingIsSent() {
        Host.hub("ali", "ali123").findViewById(R.id.priceWithRangeBtn).performClick();
        ProductPriceWithRangeScreen prices = Host.next(ProductPriceWithRangeScreen.class);

        // A decimal is refused: 17.5 gets the same message as a missing price.
        setPrice(prices, "Tapal Danedar 95gms", "17.5");
        submitAndConfirm(prices);
        assertEquals("Please fill all prices", ShadowToast.getTextOfLatestToast());
        // The submit button stays usable after a refusal.
        assertTrue(prices.findViewById(R.id.addItem).isEnabled());

        setPrice(prices, "Tapal Danedar 95gms", "175");
        Host.offline();
        submitAndConfirm(prices);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        // Offline, the skip button stays enabled too.
        assertTrue(prices.findViewById(R.id.skipItem).isEnabled());

        // 11000 runs past the screen's reply wait; still no screen starts, nothing is posted and
        // 160 stays stored.
        Host.run(11000);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(stub.BackendStub.received("productPrice").isEmpty());
        assertEquals("160", storedPrice("Tapal Danedar 95gms"));
    }
}
