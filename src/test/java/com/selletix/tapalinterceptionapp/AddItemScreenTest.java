/*
 * Drives the customer hub through Robolectric with a user logged in, and follows each interception
 * from the hub's productive or non-productive button into a saved database row, then out through a
 * connectivity broadcast to the sync/interception endpoint whose lines BackendStub records.
 * hubWithCustomer and orderScreen build the starting screens. submitAndAnswer makes a timed submit
 * tap and answers the dialog that follows. uploaded searches the recorded upload lines. Rows are
 * read back through a fresh database helper on the app context, so they are checked as stored, not
 * as held by the screen. Tests that must save call Host.gpsAt first, while the retry tests leave
 * the fix absent on purpose until late.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Customer interception from the hub, productive and non-productive, and their upload. */
@RunWith(RobolectricTestRunner.class)
public class AddItemScreenTest {

    /**
     * Every test starts on a fresh device with the same user logged in, and that user name is what
     * the saved rows are asserted to contain.
     */
    @Before
    public void setUp() {
        Host.device();
        Host.logIn("ali", "ali123");
    }

    /**
     * Runs CustomerScreen through its full setup and fills in only name and phone, so gender and
     * age keep their initial choices; saved rows show Male and Below 18 unless a test picks
     * another spinner entry.
     */
    private static CustomerScreen hubWithCustomer(String name, String phone) {
        CustomerScreen hub = Robolectric.buildActivity(CustomerScreen.class).setup().get();
        ((EditText) hub.findViewById(R.id.customerName)).setText(name);
        ((EditText) hub.findViewById(R.id.customerPhone)).setText(phone);
        return hub;
    }
    /**
     * Customer name, row type and the text ,success followed by a quote must all appear on one
     * recorded line, so a row sent for another customer or without success does not count; with no
     * matching line, including when nothing was recorded, the result is false.
     */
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

    /**
     * Phone flow end to end: a premature submit is refused, one SKU gets a count of 2, the saved
     * productive row is checked column by column, and two connectivity changes must still produce
     * one upload that empties the table.
     */
    @Test
    public void productiveOrderOnAPhoneIsSavedThenUploaded() {
        Host.gpsAt(31.5204, 74.3587);
        CustomerScreen hub = hubWithCustomer("Asma Khan", "03001234567");
        hub.findViewById(R.id.productiveBtn).performClick();
        AddItemScreenMob order = Host.next(AddItemScreenMob.class);
        Host.run(300);
        order.findViewById(R.id.submitBtn).performClick(); // before any item: refused, and the order can still be made
        Host.run(3000);
        assertEquals("Please add item to your list", ShadowToast.getTextOfLatestToast());

        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "ACME");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        // Each tap on a row's label raises that SKU's count by one, so these two taps give the
        // count of 2 asserted in the saved JSON.
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        // Add on the phone is followed by a question about more items, so the wait lets it appear
        // before Host.answer picks the negative button.
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // no more items
        submitAndAnswer(order, DialogInterface.BUTTON_POSITIVE); // the 1+ offer was made

        // A new helper over the app context reads the same database the order screen wrote to.
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> rowsSaved = db.getProductives();
        assertEquals(1, rowsSaved.size());
        String row = rowsSaved.get(0);
        // Rows are comma-joined text, so this prefix pins the column order, with customer, user,
        // gender, age band and phone in sequence; reordering the stored fields breaks it.
        assertTrue(row, row.contains("U1001, Lahore, Imtiaz_Lahore, Asma Khan, ali, Male, Below 18, 03001234567, "));
        assertTrue(row, row.contains("\"ItemName\":\"Tapal Danedar 95gms\""));
        assertTrue(row, row.contains("\"count\":\"2\""));
        // The customer already buys the company's own brand: the row is kept as productive.
        assertTrue(row, row.contains(", productive, 31.5204, 74.3587, Gulberg"));
        // getNextStartedActivity removes the intent it returns, so any later check in this test
        // sees only activities started after this one.
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QuestionaireScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("prod", next.getStringExtra("type"));

        // The broadcast starts the upload; the second one checks that a change arriving mid-upload
        // does not start another upload that would send the row twice.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change during the upload
        // An empty productive table is the sign the upload finished; runUntil returns false if
        // that has not happened within the bound, which fails the assertion.
        assertTrue(Host.runUntil(() -> db.getEntryCount("productive") == 0, 150000));
        assertTrue(uploaded("sync/interception", "Asma Khan", "productive"));
        // The productive upload's worker is found by the name NetworkChangeReceiverItem, while the
        // non-productive test below waits on NetworkChangeReceiver.
        assertTrue(Host.runUntil(() -> !DayStartAddItemScreenTest.running("NetworkChangeReceiverItem"), 300000)); // one upload, whose thread ends
    }

    /**
     * Non-productive flow: no order screen is opened, the row is written straight from the hub
     * with emptyJson in the items column, and it uploads through the same endpoint as productive
     * rows.
     */
    @Test
    public void nonProductiveInterceptionIsSavedAskedAboutThenUploaded() {
        Host.gpsAt(31.5204, 74.3587);
        CustomerScreen hub = hubWithCustomer("Bilal Ahmed", "03211234567");
        Spinner gender = hub.findViewById(R.id.genderSpinner);
        // Index 1 of the gender spinner is Female, which is what the saved row must carry.
        gender.setSelection(1);
        hub.findViewById(R.id.nonProductiveBtn).performClick();

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> rowsSaved = db.getNonProductives();
        assertEquals(1, rowsSaved.size());
        String row = rowsSaved.get(0);
        // emptyJson stands where a productive row keeps its item JSON, so both row kinds share the
        // same leading columns.
        assertTrue(row, row.contains("U1001, Lahore, Imtiaz_Lahore, Bilal Ahmed, ali, Female, Below 18, 03211234567, emptyJson, "));
        assertTrue(row, row.contains(", non_productive, 31.5204, 74.3587, Gulberg"));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QuestionaireScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("non", next.getStringExtra("type"));
        assertEquals("Bilal Ahmed", next.getStringExtra("customername"));
        assertFalse(hub.isFinishing()); // the questions close back onto the hub

        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change during the upload
        assertTrue(Host.runUntil(() -> db.getEntryCount("non_productive") == 0, 150000));
        assertTrue(uploaded("sync/interception", "Bilal Ahmed", "non_productive"));
        assertTrue(Host.runUntil(() -> !DayStartAddItemScreenTest.running("NetworkChangeReceiver"), 300000)); // one upload, whose thread ends
    }

    /** The order screen of this device's size (AddItemScreenMob on a phone, AddItemScreen on a tablet). */
    private static <T extends Activity> T orderScreen(Class<T> screen) {
        // Host.next is told which class to expect, so the phone or tablet screen is chosen by the
        // caller's Config qualifiers, not here.
        hubWithCustomer("Asma Khan", "03001234567").findViewById(R.id.productiveBtn).performClick();
        T order = Host.next(screen);
        Host.run(300);
        return order;
    }

    /**
     * Checks that validation blocks every save: an empty name stops both hub buttons, Submit needs
     * a listed item, and Add needs a competitor after a brand and a count after both.
     */
    @Test
    public void incompleteCustomerOrItemsAreRefused() {
        CustomerScreen hub = hubWithCustomer("", "03001234567");
        hub.findViewById(R.id.productiveBtn).performClick();
        hub.findViewById(R.id.nonProductiveBtn).performClick();
        // No activity start at all means neither button reached the order screen or the
        // questionnaire.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("Please fill all fields!", ShadowToast.getTextOfLatestToast());
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        // The non-productive button saves at once when allowed, so a zero count proves the refusal
        // came before any write.
        assertEquals(0, db.getEntryCount("non_productive"));

        AddItemScreenMob order = orderScreen(AddItemScreenMob.class);
        order.findViewById(R.id.submitBtn).performClick();
        Host.run(200);
        assertEquals("Please add item to your list", ShadowToast.getTextOfLatestToast());
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        order.findViewById(R.id.addItem).performClick();
        assertEquals("Please select competitor !", ShadowToast.getTextOfLatestToast());
        // Others is an accepted competitor, so what stops Add now is only that no row's count was
        // raised.
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Others");
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        assertEquals("Please enter count !", ShadowToast.getTextOfLatestToast());
        // The list stays empty and nothing reached the productive table, so no partial order
        // exists.
        assertEquals(0, ((ListView) order.findViewById(R.id.listView)).getCount());
        assertEquals(0, db.getEntryCount("productive"));
    }

    /** A submit tap as a BA makes it: on an enabled button, reading the question for a few seconds. */
    private static void submitAndAnswer(AddItemScreenMob order, int button) {
        View submit = order.findViewById(R.id.submitBtn);
        // performClick runs the click listener even on a disabled view, so this assertion is what
        // catches a button left disabled after an earlier refused submit.
        assertTrue(submit.isEnabled());
        submit.performClick();
        Host.run(3000);
        Host.answer(button);
    }

    /**
     * Phone retry path: a listed item's count is edited, then submit is refused once at the offer
     * question and once for the missing GPS fix, and the final submit must save exactly one row
     * with the edited count.
     */
    @Test
    public void listEditDeclinedOfferAndMissingFixAreRetriedWithoutDoublingTheOrder() {
        AddItemScreenMob order = orderScreen(AddItemScreenMob.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Green Tea");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Vital Green Tea");
        ((LinearLayout) order.findViewById(R.id.checkboxGrid)).getChildAt(1).findViewById(R.id.skuLabel).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // no more items

        // The BA raises the count from 1 to 3 in the list's edit dialog.
        ListView list = order.findViewById(R.id.listView);
        // Lets the list lay out its row so getChildAt(0) finds a view to tap.
        Host.run(100);
        list.getChildAt(0).findViewById(R.id.editBtn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        View editRow = ((LinearLayout) edit.findViewById(R.id.checkboxGrid)).getChildAt(0);
        // The item entered with 1 gets two more taps here, so its count goes from 1 to 3.
        editRow.findViewById(R.id.skuLabel).performClick();
        editRow.findViewById(R.id.skuLabel).performClick();
        edit.findViewById(R.id.dialogButtonOK).performClick();
        Host.run(100);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        submitAndAnswer(order, DialogInterface.BUTTON_NEGATIVE); // the 1+ offer was not made yet
        assertEquals(0, db.getEntryCount("productive"));
        submitAndAnswer(order, DialogInterface.BUTTON_POSITIVE); // made now, but there is no GPS fix
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the GPS dialog
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db.getEntryCount("productive"));
        // With a fix now in place, the third submit passes the location check.
        Host.gpsAt(31.5204, 74.3587);
        submitAndAnswer(order, DialogInterface.BUTTON_POSITIVE);

        List<String> saved = db.getProductives();
        // One row after three submits shows the refused attempts saved nothing that the last one
        // then added to.
        assertEquals(1, saved.size());
        // The whole item JSON is matched, including the price and size the catalogue supplies and
        // the competitor taken from the second spinner.
        assertTrue(saved.get(0), saved.get(0).contains("{\"items\":[{\"itemList\":[{\"ItemName\":\"Tapal Green Tea Lemon 30gms\","
                + "\"price\":120,\"count\":\"3\",\"CompanyName\":\"Vital Green Tea\",\"size\":30}],\"productCategory\":\"Tapal Green Tea\"}]}"));
    }

    /**
     * Tablet variant under sw600dp, where counts come from number-picker increment buttons; it
     * also deletes the only listed line and checks that Submit on the emptied list is refused
     * before the retries.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOrderRetriedAfterADeclinedOfferAndAMissingFixIsSavedOnce() {
        AddItemScreen order = orderScreen(AddItemScreen.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Family Mixture");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Vital Tea");
        ((LinearLayout) order.findViewById(R.id.checkboxGrid)).getChildAt(0).findViewById(R.id.number_picker_custom1).findViewById(R.id.increment).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(300);
        // The BA deletes that line in the list's edit dialog, and Submit on the empty list is refused.
        ((ListView) order.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.editBtn).performClick();
        // dialogdel removes the line from the list, where the phone test's OK button kept it with
        // a new count.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogdel).performClick();
        // The same submit view is reused for every later tap, so its enabled state can be checked
        // between retries.
        View submit = order.findViewById(R.id.submitBtn);
        submit.performClick();
        Host.run(3000);
        assertEquals("Please add item to your list", ShadowToast.getTextOfLatestToast());

        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Brooke Bond Supreme");
        // The third SKU row of this brand, raised twice, gives the count of 2 on the 475gms item
        // asserted below.
        View count = ((LinearLayout) order.findViewById(R.id.checkboxGrid)).getChildAt(2).findViewById(R.id.number_picker_custom1);
        count.findViewById(R.id.increment).performClick();
        count.findViewById(R.id.increment).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        submit.performClick();
        Host.run(3000);
        // Unlike the phone screen, the tablet asks no more-items question after Add, so the first
        // dialog answered here is the offer question.
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // the 1+ offer was not made yet
        assertTrue(submit.isEnabled());
        submit.performClick();
        Host.run(3000);
        Host.answer(DialogInterface.BUTTON_POSITIVE); // made now, but there is no GPS fix
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // the GPS dialog
        assertEquals(0, db.getEntryCount("productive"));
        // Both refusals must leave Submit enabled, or the BA could not retry after giving a fix.
        assertTrue(submit.isEnabled());
        Host.gpsAt(31.5204, 74.3587);
        submit.performClick();
        Host.run(3000);
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        // getProductives returns this conversion row too, so the productive table holds more than
        // one row type.
        List<String> saved = db.getProductives();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains(", {\"items\":[{\"itemList\":[{\"ItemName\":\"Tapal Danedar 475gms\","
                + "\"price\":760,\"count\":\"2\",\"CompanyName\":\"Brooke Bond Supreme\",\"size\":475}],\"productCategory\":\"Tapal Danedar\"}]}, "));
        // The type column here is conversion, while the first phone test, with another competitor,
        // saved productive.
        assertTrue(saved.get(0), saved.get(0).contains(", conversion, 31.5204, 74.3587, Gulberg"));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QuestionaireScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("prod", next.getStringExtra("type"));
    }

    /** A login whose reply held no catalogue, and no price list stored: the built-in ones are used. */
    private static void noStoredCatalogue() {
        // commit writes synchronously, so the order screen opened next already finds no catalogue
        // keys and falls back to its built-in lists.
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit().remove("skus").remove("ranges").remove("rangesCompetitor").commit();
        // With no priceMap stored, no price is found, which is why the items asserted below carry
        // no price field.
        Host.app().getSharedPreferences("prodPrice", Context.MODE_PRIVATE).edit().remove("priceMap").commit();
    }

    /**
     * Phone: one SKU is raised by a label tap and another's minus is pressed while it is still at
     * zero; only the first may reach the order, with count 1.
     */
    @Test
    public void withoutAStoredCatalogueThePhoneOrderUsesTheBuiltInOneAndAMinusAtZeroAddsNothing() {
        noStoredCatalogue();
        Host.gpsAt(31.5204, 74.3587);
        AddItemScreenMob order = orderScreen(AddItemScreenMob.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Sauce");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Heinz");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        // A minus on a row at zero must not put that row into the order.
        rows.getChildAt(1).findViewById(R.id.btn_minus).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // no more items
        submitAndAnswer(order, DialogInterface.BUTTON_POSITIVE);

        List<String> saved = new TapalDatabaseHelper(Host.app()).getProductives();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains(", {\"items\":[{\"itemList\":[{\"ItemName\":\"Dipitt Hot Sauce Small Bottle 70ml\","
                + "\"count\":\"1\",\"CompanyName\":\"Heinz\",\"size\":70}],\"productCategory\":\"Sauce\"}]}, "));
    }

    /**
     * Tablet counterpart: increment on the second row, decrement on the third while it is zero;
     * only the second row's 290ml item may be saved.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void withoutAStoredCatalogueTheTabletOrderUsesTheBuiltInOneAndAMinusAtZeroAddsNothing() {
        noStoredCatalogue();
        Host.gpsAt(31.5204, 74.3587);
        AddItemScreen order = orderScreen(AddItemScreen.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Sauce");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Heinz");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        rows.getChildAt(1).findViewById(R.id.number_picker_custom1).findViewById(R.id.increment).performClick();
        rows.getChildAt(2).findViewById(R.id.number_picker_custom1).findViewById(R.id.decrement).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(300);
        // The tablet Add asks no follow-up question, so Submit comes straight after it.
        order.findViewById(R.id.submitBtn).performClick();
        Host.run(3000);
        Host.answer(DialogInterface.BUTTON_POSITIVE); // the 1+ offer was made

        List<String> saved = new TapalDatabaseHelper(Host.app()).getProductives();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains(", {\"items\":[{\"itemList\":[{\"ItemName\":\"Dipitt Hot Sauce Glass Bottle 290ml\","
                + "\"count\":\"1\",\"CompanyName\":\"Heinz\",\"size\":290}],\"productCategory\":\"Sauce\"}]}, "));
    }

    /** Tapal Danedar SKU names as a catalogue may give them: brackets in one, the unit apart in the other. */
    private static final String JAR = "Tapal Danedar (Jar) 95gms", POUCH = "Tapal Danedar Pouch 95 gms";
    /**
     * Expected items when each SKU is ordered once: the jar gets size 95 while the pouch, with a
     * space before gms, gets 0, and both names must appear unchanged.
     */
    private static final String BOTH_ORDERED = ", {\"items\":[{\"itemList\":["
            + "{\"ItemName\":\"" + JAR + "\",\"count\":\"1\",\"CompanyName\":\"Lipton Yellow Label\",\"size\":95},"
            + "{\"ItemName\":\"" + POUCH + "\",\"count\":\"1\",\"CompanyName\":\"Lipton Yellow Label\",\"size\":0}"
            + "],\"productCategory\":\"Tapal Danedar\"}]}, ";
    /**
     * Stores a catalogue holding only these two names under the brand, plus a location so the
     * submit is not stopped for a missing fix.
     */
    private static void jarAndPouchInCatalogue() {
        Host.app().getSharedPreferences("item", Context.MODE_PRIVATE).edit()
                .putString("skus", "{\"Tapal Danedar\":[\"" + JAR + "\",\"" + POUCH + "\"]}").commit();
        Host.gpsAt(31.5204, 74.3587);
    }

    /**
     * Phone: both rows are raised once by a label tap, and the saved JSON must keep both names
     * exactly as the catalogue gave them.
     */
    @Test
    public void aPhoneOrderKeepsSkusWithBracketsOrTheUnitApartInTheirNames() {
        jarAndPouchInCatalogue();
        AddItemScreenMob order = orderScreen(AddItemScreenMob.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Lipton Yellow Label");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        rows.getChildAt(0).findViewById(R.id.skuLabel).performClick();
        rows.getChildAt(1).findViewById(R.id.skuLabel).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(2300);
        Host.answer(DialogInterface.BUTTON_NEGATIVE); // no more items
        order.findViewById(R.id.submitBtn).performClick();
        Host.run(3000);
        List<String> saved = new TapalDatabaseHelper(Host.app()).getProductives();
        // Using the whole list as the message shows every saved row when the match fails.
        assertTrue(saved.toString(), saved.get(0).contains(BOTH_ORDERED));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletOrderKeepsSkusWithBracketsOrTheUnitApartInTheirNames() {
        jarAndPouchInCatalogue();
        AddItemScreen order = orderScreen(AddItemScreen.class);
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner), "Tapal Danedar");
        Host.choose((Spinner) order.findViewById(R.id.brandSpinner1), "Lipton Yellow Label");
        LinearLayout rows = order.findViewById(R.id.checkboxGrid);
        rows.getChildAt(0).findViewById(R.id.number_picker_custom1).findViewById(R.id.increment).performClick();
        rows.getChildAt(1).findViewById(R.id.number_picker_custom1).findViewById(R.id.increment).performClick();
        order.findViewById(R.id.addItem).performClick();
        Host.run(300);
        order.findViewById(R.id.submitBtn).performClick();
        Host.run(3000);
        List<String> saved = new TapalDatabaseHelper(Host.app()).getProductives();
        assertTrue(saved.toString(), saved.get(0).contains(BOTH_ORDERED));
    }

    /**
     * Offline: the non-productive row is saved and counted as pending, a connectivity change only
     * shows the offline toast, and nothing for this customer reaches the endpoint.
     */
    @Test
    public void rowsWaitWhileOffline() {
        Host.gpsAt(31.5204, 74.3587);
        Host.offline();
        ProductCatalog.pendingOrderCount = 0; // what an earlier test in this process left
        hubWithCustomer("Kamal", "03451234567").findViewById(R.id.nonProductiveBtn).performClick();
        assertEquals(1, ProductCatalog.pendingOrderCount); // the Summary's "Offline Records"
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run(5000);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The row stays in its table after the failed attempt instead of being dropped.
        assertEquals(1, new TapalDatabaseHelper(Host.app()).getEntryCount("non_productive"));
        // Every recorded line is checked, so the loop also passes when nothing was recorded.
        for (String line : stub.BackendStub.received("sync/interception")) {
            assertFalse(line, line.contains("Kamal"));
        }
    }
}
