/*
 * Tests the day-start stock screen, opened from the questionnaire screen. Each test logs in, picks
 * a category, sets counts with the number pickers, adds them, and submits. The first test reads
 * the saved database row, then fires connectivity broadcasts and waits until the row has been
 * uploaded and deleted and the receiver's thread has ended. The second test checks that an add
 * with no counts shows no submit button, and that without a GPS fix the submit saves nothing and
 * shows the settings dialog. running() is public and is also used by other tests to watch a
 * receiver's background threads.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Day-start stock, opened from the questionnaire screen, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DayStartAddItemScreenTest {

    @Before
    public void setUp() {
        // Clears the preference singleton and sets up the device before the login writes the
        // session.
        Host.device();
        Host.logIn("ali", "ali123");
    }

    /** Whether a thread of the receiver (its worker or a timer tick) is still running. */
    public static boolean running(String receiver) {
        // Scans every live thread's stack for a frame of a nested or anonymous class of the named
        // Helper class. The "$" means the receiver's own methods do not count, only its inner
        // classes. It returns false only when no thread has such a frame.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.selletix.tapalinterceptionapp.Helper." + receiver + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The questionnaire screen with the extras the hub gives it after a non-productive interception. */
    private static QuestionaireScreen questionnaire() {
        // The extras a non-productive interception passes, so the questionnaire screen builds as
        // it would from the hub.
        Intent intent = new Intent(Host.app(), QuestionaireScreen.class)
                .putExtra("type", "non").putExtra("customername", "Sana").putExtra("phone", "03331234567")
                .putExtra("selectedAge", "18-25").putExtra("selectedGender", "Female").putExtra("selectedArea", "DHA");
        QuestionaireScreen questions = Robolectric.buildActivity(QuestionaireScreen.class, intent).setup().get();
        Host.run(200); // its views are set up 100 ms after it opens
        return questions;
    }

    @Test
    public void dayStartStockIsSavedThenUploaded() {
        // The fix has to exist before submit, because the saved row ends with these coordinates.
        Host.gpsAt(31.5204, 74.3587);
        questionnaire().findViewById(R.id.dayStart).performClick();
        DayStartAddItemScreen screen = Host.next(DayStartAddItemScreen.class);
        Host.run(100); // first frame

        Spinner categories = screen.findViewById(R.id.brandSpinner);
        categories.setSelection(1); // PC-Coils & Powder
        Host.run(300);
        LinearLayout rows = screen.findViewById(R.id.checkboxGrid);
        // The first row of the chosen category holds the picker whose count is asserted below.
        View count = rows.getChildAt(0).findViewById(R.id.number_picker_custom1);
        // Three increments from zero give the count "3" that the saved JSON must hold.
        for (int i = 0; i < 3; i++) {
            count.findViewById(R.id.increment).performClick();
        }
        screen.findViewById(R.id.addItem).performClick();
        Host.run(300);
        // Submit only appears after an add that had at least one non-zero count, as the second
        // test shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submitBtn).getVisibility());
        screen.findViewById(R.id.submitBtn).performClick();
        Host.run(300);

        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<String> saved = db.getDayStarts();
        assertEquals(1, saved.size());
        String row = saved.get(0);
        // The saved row is a comma-joined string of user id, city, store, the customer name and
        // phone fields as stored, the user, and then the items JSON.
        assertTrue(row, row.contains("U1001, Lahore, Imtiaz_Lahore, emptyName, ali, emptyPhone, {"));
        assertTrue(row, row.contains("\"ItemName\":\"Bagyon Jumbo Coil\""));
        assertTrue(row, row.contains("\"count\":\"3\""));
        // The type and the GPS fix come after the JSON.
        assertTrue(row, row.contains(", day_start, 31.5204, 74.3587"));
        assertEquals(CustomerScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        // A connectivity change is what starts the day-start upload receiver.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change during the upload
        // Up to 150 s of app clock for the uploaded row to be removed from the local table.
        assertTrue(Host.runUntil(() -> db.getEntryCount("daystart") == 0, 150000));
        // Waits up to 300 s for every thread of the receiver to end, which shows that the second
        // broadcast did not leave a second upload running.
        assertTrue(Host.runUntil(() -> !running("NetworkChangeReceiverDayStart"), 300000)); // one upload, whose thread ends
        boolean uploaded = false;
        for (String line : stub.BackendStub.received("sync/daystart")) {
            // Any one recorded upload that carries the item, the day_start type and the success
            // marker is enough.
            uploaded |= line.contains("Bagyon Jumbo Coil") && line.contains("\"type\":\"day_start\"") && line.contains(",success\"");
        }
        assertTrue(uploaded);
    }

    @Test
    public void nothingCountedIsNotAddedAndWithoutAFixTheGpsDialogComesFirst() {
        // No gpsAt here, so the device has no fix at the first submit.
        questionnaire().findViewById(R.id.dayStart).performClick();
        DayStartAddItemScreen screen = Host.next(DayStartAddItemScreen.class);
        Host.run(100);
        ((Spinner) screen.findViewById(R.id.brandSpinner)).setSelection(6); // Air Care
        Host.run(300);
        View submit = screen.findViewById(R.id.submitBtn);
        LinearLayout rows = screen.findViewById(R.id.checkboxGrid);
        // A decrement at zero leaves the count at zero, so the add that follows has nothing to
        // add.
        rows.getChildAt(3).findViewById(R.id.number_picker_custom1).findViewById(R.id.decrement).performClick();
        screen.findViewById(R.id.addItem).performClick();
        Host.run(300);
        assertEquals(View.GONE, submit.getVisibility()); // no count entered (a minus at zero is none): nothing to submit
        assertTrue(screen.findViewById(R.id.addItem).isEnabled());

        // A single increment on another row gives the count "1" asserted at the end.
        rows.getChildAt(4).findViewById(R.id.number_picker_custom1).findViewById(R.id.increment).performClick();
        screen.findViewById(R.id.addItem).performClick();
        Host.run(300);
        submit.performClick();
        Host.run(300);
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        // Without a fix, the submit stores nothing and asks about GPS instead.
        assertEquals(0, db.getEntryCount("daystart"));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(gps).getMessage().toString());
        // Declining the dialog has to leave submit enabled so that it can be pressed again.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(submit.isEnabled());

        // Once a fix exists, the same submit saves the row without the items being entered again.
        Host.gpsAt(31.5204, 74.3587);
        submit.performClick();
        Host.run(300);
        List<String> saved = db.getDayStarts();
        assertEquals(1, saved.size());
        // Only the counted row is kept: one category with one item, and the row whose decrement
        // hit zero is absent.
        assertTrue(saved.get(0), saved.get(0).contains(
                "{\"items\":[{\"productCategory\":\"Air Care\",\"itemList\":[{\"ItemName\":\"Glade Hang it Fresh Lavender\",\"count\":\"1\"}]}]}"));
    }
}
