/*
 * Checks the currently-out-of-stock table: rows are listed per store and deleted by id, and a
 * helper opening a database of version 4 adds the table through its upgrade.
 */
package com.selletix.tapalinterceptionapp.Helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapalDatabaseHelperTest {

    @Test
    public void currentlyOutOfStockRowsAreKeptPerStoreAndDeletedById() {
        TapalDatabaseHelper db = new TapalDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertCurrentlyOOS("Store A", "Tea 95g", "Jan 5, 2024 3:04:05 PM");
        db.insertCurrentlyOOS("Store B", "Tea 190g", "Jan 5, 2024 3:04:05 PM");

        assertEquals(Arrays.asList("Tea 95g"), db.getCurrentlyOOSProducts("Store A"));
        // The id map is looked up by product and store together; one match here means one row.
        Map<Integer, String> ids = db.getCurrentlyOOSIds("Tea 95g", "Store A");
        assertEquals(1, ids.size());
        db.deleteCurrentlyOOS(ids.keySet().iterator().next());
        assertEquals(0, db.getCurrentlyOOSProducts("Store A").size());
        // The other store's row is still there; getEntryCount counts the whole table.
        assertEquals(1, db.getEntryCount("currentlyOOS"));
    }

    @Test
    public void anUpdateOverADatabaseOfVersion4AddsTheCurrentlyOutOfStockTable() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the database file at version 4 with no tables, so the helper has to upgrade it
        // before the insert below.
        SQLiteDatabase old = app.openOrCreateDatabase(TapalDatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.setVersion(4);
        old.close();

        TapalDatabaseHelper db = new TapalDatabaseHelper(app);
        db.insertCurrentlyOOS("Store A", "Tea 95g", "Jan 5, 2024 3:04:05 PM");
        assertEquals(Arrays.asList("Tea 95g"), db.getCurrentlyOOSProducts("Store A"));
    }
}
