/*
 * Tests the restock screens on phone and tablet for a store whose seeded data has one SKU out of
 * stock. A restock saves a comma-separated row, clears the out-of-stock mark at once and returns
 * to the hub; a connectivity broadcast later uploads the row through sync/restock and deletes it.
 * Further tests check that restocking a bracketed name leaves the plain name inside it out of
 * stock, and that a first use with no stored catalogue still offers built-in products when the
 * date-time text is laid out differently.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Locale;

/**
 * A restock of a SKU that the store has out of stock (sara's store Chase_Up_Karachi has
 * "Tapal Family Mixture 430gms" out of stock at the backend), saved, uploaded, and the SKU
 * available again.
 */
@RunWith(RobolectricTestRunner.class)
public class ResAddItemScreenTest {

    private static final String STORE = "Chase_Up_Karachi", SKU = "Tapal Family Mixture 430gms";
    /**
     * JAR is SKU followed by a bracketed suffix, so a plain text match on SKU would also hit JAR;
     * SINCE is the timestamp text used when JAR is marked out of stock.
     */
    private static final String JAR = SKU + " (Jar)", SINCE = "Jan 5, 2024 3:04:05 PM";

    @Before
    public void setUp() {
        stub.BackendStub.reset(); // the seed out-of-stocks, without restocks of earlier tests
        Host.device();
        Host.gpsAt(24.8607, 67.0011);
        Host.logIn("sara", "sara123");
    }

    private static CustomerScreen hub() {
        CustomerScreen hub = Robolectric.buildActivity(CustomerScreen.class).setup().get();
        // Host.run(100) lets the hub finish its startup work before a button is clicked.
        Host.run(100);
        return hub;
    }
    private static TextView label(LinearLayout rows, int i) {
        // Every grid row shows its SKU name in skuLabel.
        return rows.getChildAt(i).findViewById(R.id.skuLabel);
    }

    /** What the phone order screen shows for the SKU after the restock. */
    private static String orderScreenLabel() {
        CustomerScreen hub = hub();
        ((EditText) hub.findViewById(R.id.customerName)).setText("Asma Khan");
        ((EditText) hub.findViewById(R.id.customerPhone)).setText("03001234567");
        hub.findViewById(R.id.productiveBtn).performClick();
        AddItemScreenMob order = Host.next(AddItemScreenMob.class);
        Host.run(300);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        // Row 1 of the brand's grid is this SKU; its label text is what the test compares after
        // the restock.
        return label((LinearLayout) order.findViewById(R.id.checkboxGrid), 1).getText().toString();
    }

    @Test
    public void restockOnAPhoneIsSavedUploadedAndTheSkuIsAvailableAgain() throws InterruptedException {
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        // Before the restock, the store has exactly this one SKU out of stock.
        assertEquals(List.of(SKU), db.getCurrentlyOOSProducts(STORE));
        hub().findViewById(R.id.restockBtn).performClick();
        ResAddItemScreenMob screen = Host.next(ResAddItemScreenMob.class);
        Host.run(100);
        Host.choose((Spinner) screen.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        LinearLayout rows = screen.findViewById(R.id.checkboxGrid);
        assertEquals(1, rows.getChildCount()); // only the SKU that is out of stock here
        assertEquals(SKU, label(rows, 0).getText().toString());
        // On the phone, clicking the label selects the SKU.
        label(rows, 0).performClick();
        screen.findViewById(R.id.addItem).performClick();
        // After 2300 the latest dialog is answered with its negative button, and only then is
        // submit pressed.
        Host.run(2300);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.findViewById(R.id.submitBtn).performClick();
        Host.run(300);

        List<String> saved = db.getRestocks();
        assertEquals(1, saved.size());
        // The saved row is flat text: user id, city and store first, then the items JSON, then the
        // type and the 24.8607, 67.0011 fix.
        assertTrue(saved.get(0), saved.get(0).contains("U1003, Karachi, Chase_Up_Karachi, "));
        assertTrue(saved.get(0), saved.get(0).contains("\"ItemName\":\"" + SKU + "\""));
        assertTrue(saved.get(0), saved.get(0).contains(", restock, 24.8607, 67.0011"));
        // The out-of-stock mark is cleared at save time, before any upload.
        assertEquals(List.of(), db.getCurrentlyOOSProducts(STORE));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        // Two connectivity broadcasts in quick succession; the checks below still expect a single
        // upload.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change during the upload
        // The reply comes after the receiver's 8 s read: the row stays and goes again on a later tick.
        Host.run(500);
        // idleMainLooper advances the main looper's clock by 3 s, while Thread.sleep(9000) spends
        // real time so the receiver's background thread passes its 8 s read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(9000);
        // The restock row leaves the table only once a later attempt succeeds; the wait allows up
        // to 150000.
        assertTrue(Host.runUntil(() -> db.getEntryCount("restock") == 0, 150000));
        assertTrue(Host.runUntil(() -> !DayStartAddItemScreenTest.running("NetworkChangeReceiverResStock"), 300000)); // one upload, whose thread ends
        boolean uploaded = false;
        for (String line : stub.BackendStub.received("sync/restock")) {
            // |= keeps the flag set once any received body names the SKU, the restock type and a
            // success status.
            uploaded |= line.contains(SKU) && line.contains("\"type\":\"restock\"") && line.contains(",success\"");
        }
        assertTrue(uploaded);
        // Back in stock, the SKU shows on the order screen under its plain name.
        assertEquals(SKU, orderScreenLabel());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void restockOnATabletIsSavedAndClearsTheOutOfStock() {
        hub().findViewById(R.id.restockBtn).performClick();
        ResAddItemScreen screen = Host.next(ResAddItemScreen.class);
        Host.run(100);
        Host.choose((Spinner) screen.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        LinearLayout rows = screen.findViewById(R.id.checkboxGrid);
        assertEquals(1, rows.getChildCount());
        assertEquals(SKU, label(rows, 0).getText().toString());
        // On the tablet the count comes from the row's number picker; one increment gives a count
        // of 1.
        View count = rows.getChildAt(0).findViewById(R.id.number_picker_custom1);
        count.findViewById(R.id.increment).performClick();
        screen.findViewById(R.id.addItem).performClick();
        // Unlike the phone flow, no dialog is answered between add and submit.
        Host.run(300);
        screen.findViewById(R.id.submitBtn).performClick();
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> saved = db.getRestocks();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("\"ItemName\":\"" + SKU + "\""));
        assertTrue(saved.get(0), saved.get(0).contains(", restock, 24.8607, 67.0011"));
        assertEquals(List.of(), db.getCurrentlyOOSProducts(STORE));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestockOfANameWithBracketsLeavesTheNameInsideItOutOfStock() {
        // The brand's catalogue is replaced by the two names, SKU first and JAR second, which
        // fixes their row order.
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit()
                .putString("skus", "{\"Tapal Family Mixture\":[\"" + SKU + "\",\"" + JAR + "\"]}").commit();
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        // JAR is marked out of stock beside the seeded SKU, so both appear on the grid.
        db.insertCurrentlyOOS(STORE, JAR, SINCE);
        hub().findViewById(R.id.restockBtn).performClick();
        ResAddItemScreenMob phone = Host.next(ResAddItemScreenMob.class);
        Host.run(100);
        Host.choose((Spinner) phone.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        LinearLayout rows = phone.findViewById(R.id.checkboxGrid);
        assertEquals(JAR, label(rows, 1).getText().toString());
        label(rows, 1).performClick();
        phone.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        phone.findViewById(R.id.submitBtn).performClick();
        Host.run(300);
        // Only JAR is restocked, with a count of 1.
        assertTrue(db.getRestocks().get(0), db.getRestocks().get(0).contains("{\"ItemName\":\"" + JAR + "\",\"count\":\"1\"}"));
        // SKU stays out of stock: clearing JAR did not also clear the name it contains.
        assertEquals(List.of(SKU), db.getCurrentlyOOSProducts(STORE));

        // JAR is marked again so the tablet screen can repeat the same restock.
        db.insertCurrentlyOOS(STORE, JAR, SINCE);
        // The tablet screen is built directly, without the sw600dp qualifier.
        ResAddItemScreen tablet = Robolectric.buildActivity(ResAddItemScreen.class).setup().get();
        Host.choose((Spinner) tablet.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        rows = tablet.findViewById(R.id.checkboxGrid);
        assertEquals(JAR, label(rows, 1).getText().toString());
        ((NumberPicker) rows.getChildAt(1).findViewById(R.id.number_picker_custom1)).findViewById(R.id.increment).performClick();
        tablet.findViewById(R.id.addItem).performClick();
        Host.run(300);
        tablet.findViewById(R.id.submitBtn).performClick();
        Host.run(300);
        // The tablet's restock is the second saved row and, again, clears JAR alone.
        assertTrue(db.getRestocks().get(1), db.getRestocks().get(1).contains("{\"ItemName\":\"" + JAR + "\",\"count\":\"1\"}"));
        assertEquals(List.of(SKU), db.getCurrentlyOOSProducts(STORE));
    }

    /** First use (no catalogue stored) on a device whose date-time text has fewer than three spaces. */
    @Test
    public void aFirstUseInGermanOffersTheBuiltInProductsThatAreOutOfStock() {
        // Removing skus and ranges leaves no stored catalogue, so the screens fall back to their
        // built-in product list.
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit().remove("skus").remove("ranges").commit();
        new TapalDatabaseHelper(Host.app()).insertCurrentlyOOS(STORE, "Dipitt Ketchup Glass Bottle 290ml", SINCE);
        Locale locale = Locale.getDefault();
        // The GERMANY default locale gives the date-time text this first-use case needs.
        Locale.setDefault(Locale.GERMANY);
        try {
            ResAddItemScreenMob phone = Robolectric.buildActivity(ResAddItemScreenMob.class).setup().get();
            Host.choose((Spinner) phone.findViewById(R.id.brandSpinner), "Sauce");
            assertEquals("Dipitt Ketchup Glass Bottle 290ml", label(phone.findViewById(R.id.checkboxGrid), 0).getText().toString());
            ResAddItemScreen tablet = Robolectric.buildActivity(ResAddItemScreen.class).setup().get();
            Host.choose((Spinner) tablet.findViewById(R.id.brandSpinner), "Sauce");
            assertEquals("Dipitt Ketchup Glass Bottle 290ml", label(tablet.findViewById(R.id.checkboxGrid), 0).getText().toString());
        } finally {
            // The default locale is restored even when an assertion fails, so later tests run with
            // their own.
            Locale.setDefault(locale);
        }
    }
}
