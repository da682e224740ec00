package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CompetitorPriceScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    @Test
    public void competitorPricesFromTheHubArePostedAndKept() {
        Host.hub("ali", "ali123").findViewById(R.id.competitorPriceBtn).performClick();
        CompetitorPriceScreen screen = Host.next(CompetitorPriceScreen.class);
        LinearLayout grid = screen.findViewById(R.id.checkboxGrid);
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.skuLabel)).getText().toString().equals("Brooke Bond Supreme 95gms")) {
                assertEquals("150", ((EditText) row.findViewById(R.id.editPrice)).getText().toString());
                ((EditText) row.findViewById(R.id.editPrice)).setText("155");
            }
        }

        screen.findViewById(R.id.addItem).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        Host.awaitReply("fieldapi/competitorPrice", 0);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 12000));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        List<String> posted = stub.BackendStub.received("fieldapi/competitorPrice");
        assertEquals(1, posted.size());
        JsonObject params = JsonParser.parseString(posted.get(0)).getAsJsonObject().getAsJsonObject("params");
        assertEquals("Imtiaz_Lahore", params.get("store").getAsString());
        assertEquals("Lahore", params.get("city").getAsString());
        assertEquals("31.5205", params.get("xcoordinate").getAsString());
        assertEquals("74.3588", params.get("ycoordinate").getAsString());
        JsonArray products = JsonParser.parseString(params.get("products").getAsString()).getAsJsonArray();
        assertEquals(5, products.size());
        assertTrue(products.toString(), products.toString().contains("{\"itemName\":\"Brooke Bond Supreme 95gms\",\"price\":\"155\"}"));
        String kept = Host.app().getSharedPreferences("competitorPrice", 0).getString("priceMap", "");
        assertTrue(kept, kept.contains("{\"itemName\":\"Brooke Bond Supreme 95gms\",\"price\":\"155\"}"));
    }
}
