/*
 * Reads the BA identity once from the default preferences and the area list from an area
 * preference holding a JSON array. It validates the customer form before either interception path.
 * The productive path hands the customer to the item screen. The non-productive path stores a
 * comma-separated record locally, updates the pending count and opens the questionnaire. Every
 * other button goes through open(), which sends the same identity extras and decides whether this
 * hub closes behind the new screen.
 */
package com.selletix.tapalinterceptionapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The hub that the other screens return to. It reads the BA from the default preferences, takes the
 * customer (name, phone, age, gender, area) for an interception, and opens the other screens.
 */
public class CustomerScreen extends AppCompatActivity {

    private SharedPreferences prefs;
    private PreferenceManager2 prefsHelper;
    private EditText customerName, customerPhone, supervisorName;
    private Spinner ageSpinner, genderSpinner, areaSpinner;
    /**
     * Identity values fixed at onCreate; a value missing from preferences is the literal "N/A".
     */
    private String name, uId, city, store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_screen);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsHelper = PreferenceManager2.getInstance(this);
        name = prefs.getString("name", "N/A");
        uId = prefs.getString("uId", "N/A");
        city = prefs.getString("city", "N/A");
        store = prefs.getString("store", "N/A");

        customerName = findViewById(R.id.customerName);
        customerPhone = findViewById(R.id.customerPhone);
        supervisorName = findViewById(R.id.supervisorName);
        ageSpinner = findViewById(R.id.ageSpinner);
        genderSpinner = findViewById(R.id.genderSpinner);
        areaSpinner = findViewById(R.id.areaSpinner);

        // A missing key parses "[]" into an empty list. The area spinner then has no selection, so
        // customerFilled refuses both interception buttons.
        ArrayList<String> areas = new Gson().fromJson(prefsHelper.areaPrefs.getString("areaArrayList", "[]"),
                new TypeToken<ArrayList<String>>() {}.getType());
        ageSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.age_ranges)));
        genderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.genders)));
        areaSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, areas));

        findViewById(R.id.productiveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerFilled()) {
                    // The tablet resource flag picks the wide or the phone variant of the item
                    // screen.
                    Intent intent = new Intent(CustomerScreen.this, getResources().getBoolean(R.bool.isTablet)
                            ? AddItemScreen.class : AddItemScreenMob.class);
                    intent.putExtra("name", customerName.getText().toString());
                    intent.putExtra("phone", customerPhone.getText().toString());
                    intent.putExtra("rangeAge", selected(ageSpinner));
                    intent.putExtra("rangeGender", selected(genderSpinner));
                    intent.putExtra("rangeArea", selected(areaSpinner));
                    startActivity(intent);
                    // The hub closes here, so the productive flow has to start a new hub to come
                    // back.
                    finish();
                }
            }
        });
        findViewById(R.id.nonProductiveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerFilled()) {
                    saveNonProductive();
                }
            }
        });

        // Screens that start a new hub when they are done replace this one; the others close back to it.
        open(R.id.outOfStockBtn, getResources().getBoolean(R.bool.isTablet)
                ? OutOfStockAddItemScreen.class : OutOfStockAddItemScreenMob.class, true);
        open(R.id.restockBtn, getResources().getBoolean(R.bool.isTablet)
                ? ResAddItemScreen.class : ResAddItemScreenMob.class, true);
        open(R.id.productPriceBtn, ProductPriceScreen.class, true);
        open(R.id.competitorPriceBtn, CompetitorPriceScreen.class, true);
        open(R.id.priceWithRangeBtn, ProductPriceWithRangeScreen.class, true);
        open(R.id.supervisorCheckInBtn, Supervisor_CheckIn.class, true);
        // These screens pass false, so this hub stays under them and Back returns to it.
        open(R.id.mirBtn, MIRActivity.class, false);
        open(R.id.packagingBtn, PackagingActivity.class, false);
        open(R.id.shelfPictureBtn, ShelfPicture.class, false);
        open(R.id.campaignBtn, CampaignActivity.class, false);
        open(R.id.summaryBtn, SummaryScreen.class, false);
        open(R.id.targetBtn, TargetScreen.class, false);
        open(R.id.tertiaryBtn, TertiaryScreen.class, false);
        open(R.id.priceRangeBtn, PriceRange.class, false);
    }

    // Opens a screen with the BA's extras; the price screens go back to this hub when
    // isFromLoginScreen is "false".
    private void open(int buttonId, final Class<?> screen, final boolean replacesHub) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerScreen.this, screen);
                intent.putExtra("name", name);
                intent.putExtra("uId", uId);
                intent.putExtra("city", city);
                intent.putExtra("store", store);
                // Read at click time rather than in onCreate, so the latest stored restock time is
                // sent.
                intent.putExtra("RestockMsgTime", prefs.getString("RestockMsgTime", "N/A"));
                intent.putExtra("isFromLoginScreen", "false");
                // Taken from the field at click time; an empty field sends an empty string.
                intent.putExtra("supervisor_name", supervisorName.getText().toString());
                startActivity(intent);
                if (replacesHub) {
                    finish();
                }
            }
        });
    }

    /**
     * Only name, phone and area are checked. Age and gender come from resource arrays, so they
     * have a selection whenever those arrays are non-empty.
     */
    private boolean customerFilled() {
        if (TextUtils.isEmpty(customerName.getText().toString()) || TextUtils.isEmpty(customerPhone.getText().toString())
                || areaSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Please fill all fields!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private String selected(Spinner spinner) {
        // String.valueOf turns a missing selection into the text "null" instead of throwing.
        return String.valueOf(spinner.getSelectedItem());
    }

    // The non-productive interception is kept in the productive record's format, then the
    // non-productive questions are asked.
    private void saveNonProductive() {
        LocationHelper locationHelper = new LocationHelper(this);
        // No fix means nothing is saved, and the form stays filled so the user can retry after
        // enabling location.
        if (locationHelper.getLocation() == null) {
            locationHelper.showSettingsAlert();
            return;
        }
        Date now = new Date();
        String timeDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(now);
        // Commas inside the typed values would add extra record fields. For example, "A, B"
        // becomes "A_ B".
        String customer = customerName.getText().toString().replaceAll(",", "_");
        String phone = customerPhone.getText().toString().replaceAll(",", "_");
        // Sixteen fields in this order: uId, city, store, customer, BA name, gender, age, phone,
        // the placeholder "emptyJson", date-time, month name, year, the type "non_productive",
        // latitude, longitude, area. The location was checked above, so the coordinates come from
        // a real fix rather than the 0.0 fallback.
        String record = uId + ", " + city + ", " + store + ", " + customer + ", " + name + ", "
                + selected(genderSpinner) + ", " + selected(ageSpinner) + ", " + phone + ", " + "emptyJson" + ", "
                + timeDate + ", " + new SimpleDateFormat("MMMM").format(now) + ", "
                + Calendar.getInstance().get(Calendar.YEAR) + ", non_productive, "
                + locationHelper.getLatitude() + ", " + locationHelper.getLongitude() + ", " + selected(areaSpinner);
        TapalDatabaseHelper db = new TapalDatabaseHelper(this);
        db.insertNonProductive(record);
        // Counts both tables after the insert. For example, 3 productive and 2 non-productive rows
        // give 5.
        ProductCatalog.pendingOrderCount = db.getEntryCount("productive") + db.getEntryCount("non_productive");
        Toast.makeText(this, "Saved. Please connect to internet to saved on server!", Toast.LENGTH_SHORT).show();

        prefsHelper.surveyEditor.putString("isFromBASurvey", "false");
        // commit() writes synchronously, so the flag is stored before the questionnaire starts and
        // reads it.
        prefsHelper.surveyEditor.commit();
        Intent intent = new Intent(this, QuestionaireScreen.class);
        intent.putExtra("type", "non");
        intent.putExtra("customername", customerName.getText().toString());
        intent.putExtra("phone", customerPhone.getText().toString());
        intent.putExtra("selectedAge", selected(ageSpinner));
        intent.putExtra("selectedGender", selected(genderSpinner));
        intent.putExtra("selectedArea", selected(areaSpinner));
        startActivity(intent);
        // The intent already holds copies of the strings, so clearing the fields afterwards does
        // not change the extras.
        customerName.setText("");
        customerPhone.setText("");
    }
}
