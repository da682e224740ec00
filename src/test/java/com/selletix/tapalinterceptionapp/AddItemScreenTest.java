package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/** Issue 10: customer interception from the hub, productive and non-productive, and their upload. */
@RunWith(RobolectricTestRunner.class)
public class AddItemScreenTest {

    @Before
    public void setUp() {
        // As on a device: frames come at the pace of the clock (a spinning progress view must not
        // hold it still), and a spinner reports a new selection after it is laid out again.
        ShadowChoreographer.setPaused(true);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Host.device();
        Host.gpsAt(31.5204, 74.3587);
        logIn("ali", "ali123");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in through LoginScreen as a BA does; afterwards the hub is started as the other screens start it. */
    private static void logIn(String user, String password) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    private static CustomerScreen hubWithCustomer(String name, String phone) {
        CustomerScreen hub = Robolectric.buildActivity(CustomerScreen.class).setup().get();
        ((EditText) hub.findViewById(R.id.customerName)).setText(name);
        ((EditText) hub.findViewById(R.id.customerPhone)).setText(phone);
        return hub;
    }

    private static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                Host.run(700);
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Host.run(200);
    }

    private static boolean uploaded(String endpoint, String customer, String type) {
        List<String> lines = stub.BackendStub.received(endpoint);
        for (String line : lines) {
            if (line.contains("\"customerName\":\"" + customer + "\"") && line.contains("\"type\":\"" + type + "\"")
                    && line.contains(",success\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void productiveOrderOnAPhoneIsSavedThenUploaded() {
        CustomerScreen hub = hubWithCustomer("Asma Khan", "03001234567");
        hub.findViewById(R.id.productiveBtn).performClick();
        AddItemScreenMob order = Host.next(AddItemScreenMob.class);
        Host.run(300);

        select((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        select((Spinner) order.findViewById(R.id.brandSpinner1), "Lipton Yellow Label");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        answer(DialogInterface.BUTTON_NEGATIVE); // no more items
        order.findViewById(R.id.submitBtn).performClick();
        Host.run(200);
        answer(DialogInterface.BUTTON_POSITIVE); // the 1+ offer was made

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> rowsSaved = db.getProductives();
        assertEquals(1, rowsSaved.size());
        String row = rowsSaved.get(0);
        assertTrue(row, row.contains("U1001, Lahore, Imtiaz_Lahore, Asma Khan, ali, Male, Below 18, 03001234567, "));
        assertTrue(row, row.contains("\"ItemName\":\"Tapal Danedar 95gms\""));
        assertTrue(row, row.contains("\"count\":\"2\""));
        // The customer came over from a competitor brand: the row is kept as a conversion.
        assertTrue(row, row.contains(", conversion, 31.5204, 74.3587, Gulberg"));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QuestionaireScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("prod", next.getStringExtra("type"));

        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(() -> db.getEntryCount("productive") == 0, 150000));
        assertTrue(uploaded("sync/interception", "Asma Khan", "conversion"));
    }

    @Test
    public void nonProductiveInterceptionIsSavedAskedAboutThenUploaded() {
        CustomerScreen hub = hubWithCustomer("Bilal Ahmed", "03211234567");
        Spinner gender = hub.findViewById(R.id.genderSpinner);
        gender.setSelection(1);
        hub.findViewById(R.id.nonProductiveBtn).performClick();

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> rowsSaved = db.getNonProductives();
        assertEquals(1, rowsSaved.size());
        String row = rowsSaved.get(0);
        assertTrue(row, row.contains("U1001, Lahore, Imtiaz_Lahore, Bilal Ahmed, ali, Female, Below 18, 03211234567, emptyJson, "));
        assertTrue(row, row.contains(", non_productive, 31.5204, 74.3587, Gulberg"));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QuestionaireScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("non", next.getStringExtra("type"));
        assertEquals("Bilal Ahmed", next.getStringExtra("customername"));
        assertFalse(hub.isFinishing()); // the questions close back onto the hub

        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(() -> db.getEntryCount("non_productive") == 0, 150000));
        assertTrue(uploaded("sync/interception", "Bilal Ahmed", "non_productive"));
    }
}
