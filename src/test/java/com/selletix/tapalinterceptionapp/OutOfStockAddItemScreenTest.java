/*
 * Covers the out-of-stock screens on phone and tablet. A recorded SKU is saved as a row, marked
 * out of stock for the store, uploaded after a connectivity change, and then shown as unavailable
 * and not orderable in the order screens. Each test resets the stub, sets a fixed fix and logs in,
 * so the row ends with the user's city, store and coordinates. Other tests check that a bracketed
 * SKU name is kept whole, that the built-in catalogue works on first use under a German locale,
 * and what checkout does with no fix and with a slow reply.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** An out-of-stock record from the hub, saved, uploaded and then seen in the order screens. */
@RunWith(RobolectricTestRunner.class)
public class OutOfStockAddItemScreenTest {

    @Before
    public void setUp() {
        stub.BackendStub.reset(); // no out-of-stock uploads of earlier tests at the backend
        Host.device();
        Host.gpsAt(31.5204, 74.3587);
        // Logging in supplies the uId, city and store that every saved record begins with.
        Host.logIn("ali", "ali123");
    }

    /**
     * Lets 100 ms of posted work run, so the hub's buttons are ready before they are clicked.
     */
    private static CustomerScreen hub() {
        CustomerScreen hub = Robolectric.buildActivity(CustomerScreen.class).setup().get();
        Host.run(100);
        return hub;
    }
    /**
     * Matches by prefix, so a label with a suffix such as " (Unavailable)" is still found. The
     * first row in child order wins, so a longer name that extends another must be searched for
     * itself. Returns null when nothing matches.
     */
    private static TextView row(LinearLayout rows, String sku) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.skuLabel);
            if (label.getText().toString().startsWith(sku)) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void outOfStockOnAPhoneIsSavedUploadedAndShownUnavailable() {
        hub().findViewById(R.id.outOfStockBtn).performClick();
        OutOfStockAddItemScreenMob screen = Host.next(OutOfStockAddItemScreenMob.class);
        Host.run(100);
        Host.choose((Spinner) screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        row((LinearLayout) screen.findViewById(R.id.checkboxGrid), "Tapal Danedar 190gms").performClick();
        screen.findViewById(R.id.addItem).performClick();
        // The 2300 ms wait lets the "add more?" dialog appear; the negative answer closes it
        // without adding more.
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // nothing more to add
        screen.findViewById(R.id.submitBtn).performClick();
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> saved = db.getOutOfStocks();
        assertEquals(1, saved.size());
        String record = saved.get(0);
        // The record is a comma-joined line: uId, city, store, the item JSON, the type
        // out_of_stock, then latitude and longitude.
        assertTrue(record, record.contains("U1001, Lahore, Imtiaz_Lahore, "));
        assertTrue(record, record.contains("\"ItemName\":\"Tapal Danedar 190gms\""));
        assertTrue(record, record.contains(", out_of_stock, 31.5204, 74.3587"));
        // Saving the record is enough to mark the SKU currently out of stock for the user's store.
        assertEquals(List.of("Tapal Danedar 190gms"), db.getCurrentlyOOSProducts("Imtiaz_Lahore"));
        // Submitting sends the user back to the hub.
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        // The connectivity broadcast is what starts the upload receiver.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change during the upload
        // The table being empty means the row was posted and deleted; the wait allows up to 150 s.
        assertTrue(Host.runUntil(() -> db.getEntryCount("out_of_stock") == 0, 150000));
        // The receiver thread must also end, so that no leftover upload runs into later tests.
        assertTrue(Host.runUntil(() -> !DayStartAddItemScreenTest.running("NetworkChangeReceiverOutOfStock"), 300000)); // one upload, whose thread ends
        boolean uploaded = false;
        for (String line : stub.BackendStub.received("sync/outofstock")) {
            // Any one received line containing the SKU, the out_of_stock type and a success reply
            // is enough, as |= keeps a match once it is found.
            uploaded |= line.contains("Tapal Danedar 190gms") && line.contains("\"type\":\"out_of_stock\"") && line.contains(",success\"");
        }
        assertTrue(uploaded);

        // The order screen now offers that SKU as unavailable, and a tap adds none of it.
        CustomerScreen hub = hub();
        ((EditText) hub.findViewById(R.id.customerName)).setText("Asma Khan");
        ((EditText) hub.findViewById(R.id.customerPhone)).setText("03001234567");
        // Name and phone are filled first, so the hub lets the productive order screen open.
        hub.findViewById(R.id.productiveBtn).performClick();
        AddItemScreenMob order = Host.next(AddItemScreenMob.class);
        Host.run(300);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        TextView unavailable = row(rows, "Tapal Danedar 190gms");
        assertEquals("Tapal Danedar 190gms (Unavailable)", unavailable.getText().toString());
        unavailable.performClick();
        // Tapping the unavailable row leaves its quantity field at "0".
        assertEquals("0", ((TextView) ((View) unavailable.getParent()).findViewById(R.id.editPrice)).getText().toString());
        // SKUs that are in stock keep their plain label.
        assertEquals("Tapal Danedar 95gms", row(rows, "Tapal Danedar 95gms").getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void outOfStockOnATabletIsSavedAndShownUnavailable() {
        hub().findViewById(R.id.outOfStockBtn).performClick();
        OutOfStockAddItemScreen screen = Host.next(OutOfStockAddItemScreen.class);
        Host.run(100);
        Host.choose((Spinner) screen.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        TextView label = row((LinearLayout) screen.findViewById(R.id.checkboxGrid), "Tapal Family Mixture 430gms");
        View count = ((View) label.getParent()).findViewById(R.id.number_picker_custom1);
        count.findViewById(R.id.increment).performClick();
        count.findViewById(R.id.increment).performClick(); // a SKU is out of stock or not: 1 at most
        screen.findViewById(R.id.addItem).performClick();
        Host.run(300);
        screen.findViewById(R.id.submitBtn).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE); // sure to submit
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> saved = db.getOutOfStocks();
        assertEquals(1, saved.size());
        // Two increments still record a count of "1".
        assertTrue(saved.get(0), saved.get(0).contains("{\"ItemName\":\"Tapal Family Mixture 430gms\",\"count\":\"1\"}"));
        assertTrue(saved.get(0), saved.get(0).contains(", out_of_stock, 31.5204, 74.3587"));
        assertEquals(List.of("Tapal Family Mixture 430gms"), db.getCurrentlyOOSProducts("Imtiaz_Lahore"));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        CustomerScreen hub = hub();
        ((EditText) hub.findViewById(R.id.customerName)).setText("Asma Khan");
        ((EditText) hub.findViewById(R.id.customerPhone)).setText("03001234567");
        hub.findViewById(R.id.productiveBtn).performClick();
        AddItemScreen order = Host.next(AddItemScreen.class);
        Host.run(300);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        TextView unavailable = row((LinearLayout) order.findViewById(R.id.checkboxGrid), "Tapal Family Mixture 430gms");
        assertEquals("Tapal Family Mixture 430gms (Unavailable)", unavailable.getText().toString());
        NumberPicker picker = ((View) unavailable.getParent()).findViewById(R.id.number_picker_custom1);
        picker.findViewById(R.id.increment).performClick();
        // On the order screen, the picker of an unavailable SKU stays at 0 after an increment.
        assertEquals(0, picker.getValue());
    }

    @Test
    public void aNameWithBracketsIsRecordedWholeAndANameInsideItIsNotMarked() {
        // Seeds one brand with two SKUs, where one name is the other plus " (Jar)", each with its
        // own code.
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit()
                .putString("skus", "{\"Tapal Danedar\":[\"Tapal Danedar 190gms\",\"Tapal Danedar 190gms (Jar)\"]}")
                .putString("codeMap", "{\"Tapal Danedar 190gms\":\"TD-DD-190G\",\"Tapal Danedar 190gms (Jar)\":\"TD-DD-190J\"}")
                .commit();
        hub().findViewById(R.id.outOfStockBtn).performClick();
        OutOfStockAddItemScreenMob screen = Host.next(OutOfStockAddItemScreenMob.class);
        Host.run(100);
        Host.choose((Spinner) screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        row((LinearLayout) screen.findViewById(R.id.checkboxGrid), "Tapal Danedar 190gms (Jar)").performClick();
        screen.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        screen.findViewById(R.id.submitBtn).performClick();
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        String record = db.getOutOfStocks().get(0);
        assertTrue(record, record.contains("{\"ItemName\":\"Tapal Danedar 190gms (Jar)\",\"count\":\"1\"}"));
        // Only the bracketed name is marked; the shorter name it contains is not.
        assertEquals(List.of("Tapal Danedar 190gms (Jar)"), db.getCurrentlyOOSProducts("Imtiaz_Lahore"));
    }

    /** First use (no catalogue stored) on a device whose date-time text has fewer than three spaces. */
    @Test
    public void aFirstUseInGermanOffersTheBuiltInProducts() {
        // Removing the stored catalogue makes both screens fall back to the built-in product
        // lists.
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit().remove("skus").remove("ranges").commit();
        Locale locale = Locale.getDefault();
        // The default locale changes the date-time text the screens build; finally restores it so
        // later tests keep the original.
        Locale.setDefault(Locale.GERMANY);
        try {
            OutOfStockAddItemScreenMob phone = Robolectric.buildActivity(OutOfStockAddItemScreenMob.class).setup().get();
            Host.choose((Spinner) phone.findViewById(R.id.brandSpinner), "Sauce");
            // The "Sauce" brand must show one row for each built-in name in dipittProductNames.
            assertEquals(ProductCatalog.dipittProductNames.length, ((LinearLayout) phone.findViewById(R.id.checkboxGrid)).getChildCount());
            OutOfStockAddItemScreen tablet = Robolectric.buildActivity(OutOfStockAddItemScreen.class).setup().get();
            Host.choose((Spinner) tablet.findViewById(R.id.brandSpinner), "Sauce");
            assertEquals(ProductCatalog.dipittProductNames.length, ((LinearLayout) tablet.findViewById(R.id.checkboxGrid)).getChildCount());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkoutWithoutAFixGivesTheScreenBackAndASlowReplyIsWaitedFor() {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // A null last known GPS location leaves the screen without a fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        OutOfStockAddItemScreen tablet = Robolectric.buildActivity(OutOfStockAddItemScreen.class).setup().get();
        tablet.menuListener.onMenuItemClick(new RoboMenuItem(R.id.logout));
        Host.answer(DialogInterface.BUTTON_POSITIVE); // sure to checkout, but there is no fix
        // Checkout with no fix gives the controls back and hides the progress view, instead of
        // leaving the screen locked.
        assertTrue(tablet.submitButton.isEnabled() && tablet.addItemButton.isEnabled());
        assertEquals(View.INVISIBLE, tablet.progressView.getVisibility());

        // With a fix in place again, the phone screen can go ahead with checkout.
        Host.gpsAt(31.5204, 74.3587);
        OutOfStockAddItemScreenMob phone = Robolectric.buildActivity(OutOfStockAddItemScreenMob.class).setup().get();
        // The number of checkout requests counted so far lets the wait below target the new one.
        int checkouts = stub.BackendStub.received("Checkout").size();
        phone.requestQueue.stop(); // a slow network: the requests go out only after the first read
        phone.menuListener.onMenuItemClick(new RoboMenuItem(R.id.logout));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // Five seconds of main-looper time pass while the queue is stopped, so the screen's first
        // look finds no reply.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        phone.requestQueue.start();
        Host.awaitReply("Checkout", checkouts);
        // After the late reply and 5100 ms more, the screen moves to LoginScreen, which shows it
        // waited for the reply instead of giving up.
        Host.run(5100);
        assertEquals(LoginScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
