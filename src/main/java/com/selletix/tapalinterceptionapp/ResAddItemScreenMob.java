/*
 * Records restocks of products that the local database lists as out of stock for the logged-in
 * user's store. initViews loads brands and per-brand product names from stored JSON preferences,
 * or from ProductCatalog defaults when those are absent, and sets up the brand spinner. Choosing a
 * brand draws one count row for each out-of-stock product not yet chosen, and the Add button
 * copies rows with a non-zero count into selectedItems and shows them in a list. Submit turns the
 * descriptions built from ProductCatalog.orderItems into JSON grouped by category; saveOrder
 * stores a comma-joined restock record, and markRestocked then deletes the matching out-of-stock
 * records and builds a message saying how long each product was out. Session values come from
 * shared preferences, caught errors are reported through ServerApi.pushError with the user's name
 * and id, and a popup-menu path checks the user out on the server and returns to login.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.TimeFormatter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state is kept in fields. The views switch between a pick-and-count mode (spinner,
 * product rows, Add) and a review mode (item list, submit), and allowEditing records which mode is
 * active. onCreate and onResume both leave for login when the checkout preferences hold "service".
 */
public class ResAddItemScreenMob extends AppCompatActivity {


    /**
     * Holds the product rows. Row click listeners keep a row's index in this container, so those
     * indexes stay valid only until showProductRows empties it and fills it again.
     */
    LinearLayout checkboxGrid;
    RequestQueue requestQueue;


    /**
     * Nothing in this class changes it, so the minus button's reset text is "0".
     */
    int zeroCount = 0;
    /**
     * User id from the "uId" preference; saveOrder writes it as the first field of the restock
     * record.
     */
    String uniqueId;
    String loggedInName;
    String store;
    String distributorNumber;
    String city;
    /**
     * Customer name and phone come from the intent extras and may be null; saveOrder turns null or
     * empty values into marker strings before building the record.
     */
    String customerName;
    String customerPhone;
    /**
     * Scratch item that readSelectedCounts replaces for every row; after a read it holds the item
     * built for the last row.
     */
    InterceptedItem currentItem;

    CircularProgressView progressView;
    Spinner brandSpinner;
    Typeface regularFont;
    Typeface boldFont;
    /**
     * Full month name and year number as text, both set once in initViews and written into every
     * restock record.
     */
    String currentMonth;
    String currentYear;
    DateFormat monthFormat;
    /**
     * Set once in initViews. sendRestockMessage prints this moment, so the message's date and time
     * are when the screen opened, not when the order was saved.
     */
    Date currentDate;
    /**
     * Value of the "service" key in the checkout preferences, or "N/A" when it is absent; the
     * literal "service" makes onCreate and onResume leave for login.
     */
    String serviceState;
    /**
     * The row label and minus listeners do nothing while this is false. Switching to the review
     * list sets it to false, and nothing in this class sets it back to true.
     */
    boolean allowEditing = true;
    /**
     * Brand names for the spinner: the "ranges" preference parsed as a JSON array of strings, or
     * ProductCatalog.categories when that preference is absent.
     */
    private String[] brandNames;
    /**
     * Maps each brand to its product names. When "skus" is present its parsed map replaces this
     * one whole, dropping the default entries.
     */
    Map<String, List<String>> brandItemMap = new HashMap<>();
    /**
     * Items given a non-zero count, gathered across every brand picked on this visit.
     * showProductRows skips any product whose name equals an item's sender name here, so a product
     * is offered only until it has been chosen.
     */
    ArrayList<InterceptedItem> selectedItems;
    LocationHelper gpsHelper;

    LayoutInflater layoutInflater;
    PreferenceManager2 sessionManager;
    /**
     * Default preferences hold the session values (user id, name, city, store, distributor
     * number). A successful checkout clears all of them.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences.Editor defaultPrefsEditor;
    /**
     * Separate preferences file named "test"; checkout sets its "check" flag to true.
     */
    private SharedPreferences testPrefs;
    private SharedPreferences.Editor testPrefsEditor;
    TapalDatabaseHelper orderStore;
    /**
     * Stays empty in this class; readSelectedCounts stores it as each item's remarks.
     */
    String defaultCount = "";
    /**
     * Count text view of a row. showProductRows and readSelectedCounts overwrite it for each row
     * they touch, so it points at the last such row.
     */
    TextView priceView;
    /**
     * Holds the same spinner text as selectedBrandName, but is set only after showBrandItems
     * returns without throwing.
     */
    String selectedBrand;
    ItemListAdapter itemAdapter;
    LinearLayout headerLayout;
    ScrollView scrollView;
    TextView selectedItemLabel, emptyText, brandLabel;
    Boolean listAdded;
    /**
     * Brand written as the tracking number of every item read from the rows; it is set before
     * showBrandItems runs.
     */
    String selectedBrandName = "";
    Button submitButton, addItemButton, proceedButton;
    TextView userNameView;
    TextView phoneView;
    ImageView headerRightImage;
    /**
     * Guards buildItemList, which only appends, so descriptions are built once per visit.
     * returnToCustomerScreen resets it.
     */
    boolean itemsLoaded = false;
    /**
     * One "category, item, Count-n" string per order item; the submit handler splits these strings
     * to build the order JSON.
     */
    ArrayList<String> itemDescriptions;
    /**
     * readSelectedCounts sets this when any row has a non-zero count. The Add handler clears it
     * before each read and then uses it to choose between the success dialog and the "enter count"
     * toast.
     */
    boolean hasNewItems = false;
    /**
     * Category name to its item objects. It is emptied and filled again each time the submit JSON
     * is built.
     */
    Map<String, JSONArray> productCategoryItems;
    /**
     * Only the logout item is handled: it opens the checkout confirmation and returns true to
     * consume the click. Any other item returns false and leaves the click unconsumed.
     */
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();


            if (id == R.id.logout) {
                showCheckoutDialog("Do you want to checkout ?");
                return true;
            }

            return false;
        }
    };
    /**
     * Last count view written by a row's label listener or minus listener.
     */
    TextView countView;
    /**
     * Taken from the "range" intent extra; the submit JSON stores it under CompanyName.
     */
    String companyName;

    TextView skuLabelView;
    ListView itemListView;
    /**
     * Sends the logout and checkout calls, and reports caught exceptions together with the user's
     * name and id.
     */
    ServerApi restockApi;
    /**
     * True when the intent carries a true "checkIn" extra; onCreate then shows the proceed button.
     */
    Boolean checkedIn = false;


    /**
     * Checks the user out and needs both a network and a GPS fix. It sends the logout call with
     * the local date-time text and the checkout call with the coordinates, both on requestQueue,
     * then polls for their answers. Each failure path re-enables the three controls that
     * showCheckoutDialog disabled.
     */
    private void sendRestockRequest() {
        try {
            Toast.makeText(ResAddItemScreenMob.this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            String currentDateTimeString = dateFormat.format(new Date());

            // The progress view stays visible for the whole poll and is stopped on each exit
            // below.
            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);
            if (sessionManager.isNetworkAvailable()) {
                if (gpsHelper.getLocation() != null) {


                    // The answers are not returned by these calls; they are read back later
                    // through getLogoutStatus and getCheckoutResponse in the poll below.
                    restockApi.logout(uniqueId, currentDateTimeString, requestQueue);
                    restockApi.checkOut(uniqueId, String.valueOf(gpsHelper.getLatitude()), String.valueOf(gpsHelper.getLongitude()), requestQueue);

                    // Both requests go through Volley. Their results are read every 5000 ms until
                    // both have arrived.
                    new Handler().postDelayed
                            (
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            String logoutResponse = restockApi.getLogoutStatus();
                                            String checkoutResponse = restockApi.getCheckoutResponse();
                                            // Each run reschedules itself for as long as either
                                            // value is still null, with no limit on the number of
                                            // retries.
                                            if (logoutResponse == null || checkoutResponse == null) {
                                                new Handler().postDelayed(this, 5000);
                                                return;
                                            }

                                            Log.d("Responsereq", "----" + logoutResponse);
                                            // Both values are non-null at this point, so only a
                                            // logout status equal to "Error" leads to the failure
                                            // branch; the content of the checkout answer is not
                                            // examined.
                                            if (logoutResponse != null && checkoutResponse != null && !logoutResponse.equals("Error")) {


                                                Intent loginActivity = new Intent(ResAddItemScreenMob.this, LoginScreen.class);
                                                loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Closing all the Activities
                                                // RestockMsgTime is read and put into the intent
                                                // before the clear below; read afterwards, it would
                                                // already be erased.
                                                loginActivity.putExtra("RestockMsgTime", defaultPrefs.getString("RestockMsgTime", "N/A"));

                                                startActivity(loginActivity);
                                                // commit writes the emptied session synchronously
                                                // before the activity finishes.
                                                defaultPrefsEditor.clear();
                                                defaultPrefsEditor.commit();
                                                defaultPrefsEditor.apply();

                                                // The "check" flag lives in the separate "test"
                                                // file, so the clear of the default preferences
                                                // above does not affect it.
                                                testPrefsEditor.putBoolean("check", true);
                                                testPrefsEditor.commit();
                                                testPrefsEditor.apply();

                                                // finish is called before the progress calls; the
                                                // views still exist until the activity is actually
                                                // destroyed.
                                                finish();
                                                progressView.stopAnimation();
                                                progressView.setVisibility(View.INVISIBLE);
                                            } else {
                                                Toast.makeText(ResAddItemScreenMob.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                                progressView.stopAnimation();
                                                progressView.setVisibility(View.INVISIBLE);
                                                headerRightImage.setEnabled(true);
                                                submitButton.setEnabled(true);
                                                addItemButton.setEnabled(true);
                                            }

                                        }
                                    }, 5000);


                } else {
                    // No GPS fix: showSettingsAlert prompts the user, and the controls come back
                    // so checkout can be tried again.
                    gpsHelper.showSettingsAlert();
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    headerRightImage.setEnabled(true);
                    submitButton.setEnabled(true);
                    addItemButton.setEnabled(true);
                }

            } else {

                // No network: nothing is sent and the controls are re-enabled.
                Toast.makeText(ResAddItemScreenMob.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);

            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.d("Message---", e.getMessage());

            // "N/A" stands in for a missing name or id. Every catch in this class that reports an
            // error builds its report the same way.
            String name = defaultPrefs.getString("name", "N/A");
            String userId = defaultPrefs.getString("uId", "N/A");

            restockApi.pushError(Log.getStackTraceString(e), userId, name, this.requestQueue);
        }

    }


    /**
     * Yes disables the header image, the submit button and the Add button before calling
     * sendRestockRequest, so the header image cannot start a second checkout while one is running;
     * sendRestockRequest re-enables them on failure. No cancels the dialog and re-enables them.
     * setCancelable(false) makes the user pick one of the two buttons.
     */
    private void showCheckoutDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Alert:");
        // set dialog message
        builder.setMessage(msg);
        builder
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        headerRightImage.setEnabled(false);
                        submitButton.setEnabled(false);
                        addItemButton.setEnabled(false);
                        sendRestockRequest();


                    }
                });

        builder
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        headerRightImage.setEnabled(true);
                        submitButton.setEnabled(true);
                        addItemButton.setEnabled(true);
                    }
                });

        // Prevent dialog dismiss when press back button
        builder.setCancelable(false);
        // show alert message
        builder.show();
    }


    /**
     * Stores a restock order locally and needs a GPS fix. The record has 13 fields joined by ", "
     * in a fixed order: id, city, store, customer name, logged-in name, phone, order JSON, order
     * time, month, year, the literal restock, latitude, longitude. After the insert it saves the
     * time values to timeEditor, runs markRestocked, refreshes the pending count and returns to
     * the customer screen.
     */
    public void saveOrder(String jsonObject) {
        // Disabled at the start; only the no-location path and the exception path re-enable it,
        // because success leaves the screen.
        submitButton.setEnabled(false);

        try {

            // MEDIUM date and time in Locale.US, so the text is the same in every device language;
            // markRestocked tries this same format first when parsing stored out-of-stock times.
            DateFormat orderTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
            String orderTime = orderTimeFormat.format(new Date());


            if (gpsHelper.getLocation() != null) {

                String latitudeString = String.valueOf(gpsHelper.getLatitude());
                String longitudeString = String.valueOf(gpsHelper.getLongitude());
                latitudeString = TextUtils.isEmpty(latitudeString) ? "emptyLoc" : latitudeString;
                longitudeString = TextUtils.isEmpty(longitudeString) ? "emptyLog" : longitudeString;

                // TextUtils.isEmpty is true for null as well as for "", so a missing extra or
                // preference becomes a marker string and no field of the record is empty. The year
                // gets no marker because initViews always sets it from Calendar.
                uniqueId = TextUtils.isEmpty(uniqueId) ? "emptyId" : uniqueId;
                city = TextUtils.isEmpty(city) ? "emptyCity" : city;
                store = TextUtils.isEmpty(store) ? "emptyStore" : store;
                customerName = TextUtils.isEmpty(customerName) ? "emptyName" : customerName;
                customerPhone = TextUtils.isEmpty(customerPhone) ? "emptyPhone" : customerPhone;
                jsonObject = TextUtils.isEmpty(jsonObject) ? "emptyJson" : jsonObject;
                currentMonth = TextUtils.isEmpty(currentMonth) ? "emptyMonth" : currentMonth;
                loggedInName = TextUtils.isEmpty(loggedInName) ? "emptyloggedInUserName" : loggedInName;


                String order =
                        uniqueId + ", " + city + ", " + store + ", " + customerName + ", " + loggedInName + ", " + customerPhone + ", " + jsonObject +
                                ", " + orderTime + ", " + currentMonth + ", " + currentYear + ", " + "restock, " + latitudeString + ", " + longitudeString;

                Date currentDate = new Date();
                System.out.println("Current time => " + currentDate);
                // hh is the 12-hour field, so 14:05 is written as 02:05 followed by the am/pm
                // marker. Both patterns here use the device's default locale.
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
                String currentDateTimeString = timeformat.format(currentDate);
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df.format(currentDate);
                System.out.println("currentDateTimeString => " + currentDateTimeString);
                System.out.println("formattedDate => " + formattedDate);

                // The time, the day and the full order timestamp go to timeEditor in a single
                // commit.
                sessionManager.timeEditor.putString("time", currentDateTimeString);
                sessionManager.timeEditor.putString("date", formattedDate);
                sessionManager.timeEditor.putString("dateTime", orderTime);
                sessionManager.timeEditor.commit();
                sessionManager.timeEditor.apply();


                // insert restock order into orders database
                orderStore.insertRestock
                        (
                                order
                        );
                // Runs after the insert and matches the order JSON against the store's
                // out-of-stock products. markRestocked catches its own exceptions, so a failure
                // there does not stop the steps below.
                markRestocked(jsonObject, store);

                // The pending count is the local total of day-start and restock entries; for
                // example, 2 day-start entries plus 3 restock entries gives 5.
                int dayStartOrders = orderStore.getEntryCount("daystart");
                int restocks = orderStore.getEntryCount("restock");
                ProductCatalog.pendingRestockCount = dayStartOrders + restocks;

                Toast.makeText(this, "Order is saved successfull. Please connect to internet to saved on server!"
                        , Toast.LENGTH_SHORT).show();
                // Leaves the screen on success; returnToCustomerScreen also empties
                // ProductCatalog.orderItems.
                returnToCustomerScreen();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);

            } else {
                // No GPS fix: the GPS dialog is shown and nothing is stored.
                showGpsDialog();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);

            }

        } catch (Exception e) {
            // Any exception from the database, the formatting or the preference writes lands here;
            // submit is re-enabled so the user can save again.
            Log.d("Exception", "---" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(ResAddItemScreenMob.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);


            String name = defaultPrefs.getString("name", "N/A");
            String userId = defaultPrefs.getString("uId", "N/A");

            restockApi.pushError(Log.getStackTraceString(e), userId, name, this.requestQueue);

        }


    }

    //This method showBrandItems is used to show the items of the brand the user selected from the spinner
    public void showBrandItems(String selectedBrand) {

        // selectedBrand must be a key of brandItemMap. For a brand without a list get returns
        // null, and the size call throws. The spinner listener catches that.
        // Gson and initViews build List values as ArrayList, which is why the cast holds.
        ArrayList<String> arrList = (ArrayList<String>) brandItemMap.get(selectedBrand);
        String[] itemArray = new String[arrList.size()];
        itemArray = arrList.toArray(itemArray);
        // The names are passed on unfiltered; showProductRows keeps only the products the database
        // lists as out of stock for the store.
        showProductRows(itemArray);
    }

//This buildItemList builds the item descriptions from the selected order items

    public void buildItemList() {
        // Appends to itemDescriptions and never clears it, which is why the submit handler calls
        // it only once per visit. readSelectedCounts sets the tracking number, sender name and
        // reference to brand, product and "Count-n", so an item of that form gives, for example,
        // "BrandA, Item1, Count-1".
        for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {
            String item = ProductCatalog.orderItems.get(i).getTrackingNumber();
            String pages = ProductCatalog.orderItems.get(i).getSenderName();
            String paper = ProductCatalog.orderItems.get(i).getReferenceNumber();
            String description = item + ", " + pages + ", " + paper;
            itemDescriptions.add(description);
        }

    }

    /*This getRowCount return the number of rows in the product grid
     *  */
    public int getRowCount() {
        // Zero right after showProductRows means the chosen brand had no out-of-stock product left
        // to offer; the Add handler uses this to switch to review.
        return checkboxGrid.getChildCount();
    }

    //readSelectedCounts adds every product row with a non-zero count to the selected items
    public void readSelectedCounts() {
        // Walks every row on the grid and parses its count text with parseInt, which throws when
        // the text is not a whole number. The rows stay on the grid afterwards, so a second call
        // on the same rows adds their items again.
        int rowCount = checkboxGrid.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            View row = checkboxGrid.getChildAt(i);


            View parenView;
            parenView = row;
            Button minusBtn;
            minusBtn = (Button) parenView.findViewById(R.id.btn_minus);
            priceView = (TextView) parenView.findViewById(R.id.editPrice);
            skuLabelView = (TextView) parenView.findViewById(R.id.skuLabel);
            currentItem = new InterceptedItem();
            // The label listener never writes a value above 1 and the minus listener never writes
            // one below 0; rows left at 0 are skipped.
            int price = Integer.parseInt(priceView.getText().toString());
            if (price != 0) {
                String description = skuLabelView.getText().toString() + ", " + "Count, " + price;
                // Tracking number, sender name and reference become the three parts of a
                // description in buildItemList. The sender name is also what showProductRows
                // compares against to hide products already chosen.
                currentItem.setTrackingNumber(selectedBrandName);
                currentItem.setSenderName(skuLabelView.getText().toString());
                currentItem.setReferenceNumber("Count-" + priceView.getText().toString());
                currentItem.setPages(price);
                currentItem.setRemarks(defaultCount);
                selectedItems.add(currentItem);
                hasNewItems = true;

            }
        }


    }


    /**
     * Loads catalog data and session values, creates the request queue, the database helper and
     * the ServerApi, finds the views and sets up the brand spinner. onCreate calls it before
     * attaching the button listeners, because the button fields are assigned only here.
     */
    public void initViews() {
        ProductCatalog.currentActivity = this;

        sessionManager = PreferenceManager2.getInstance(ResAddItemScreenMob.this);

        // "N/A" marks a missing preference in all four reads; each branch below either falls back
        // to defaults or skips on it.
        String skus = sessionManager.itemPrefs.getString("skus", "N/A");
        String range = sessionManager.itemPrefs.getString("ranges", "N/A");
        String competitors = sessionManager.itemPrefs.getString("rangesCompetitor", "N/A");
        String skuCodes = sessionManager.itemPrefs.getString("codeMap", "N/A");

        brandNames = new String[0];
        // Without "ranges" the spinner lists the built-in categories; with it, the stored JSON
        // array defines the brands.
        if (range.equals("N/A")) {
            brandNames = ProductCatalog.categories;
        } else {
            Gson gson = new Gson();

            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> list = new ArrayList<>();
            list = gson.fromJson(range, listType);

            brandNames = list.toArray(brandNames = new String[list.size()]);

        }
        if (!competitors.equals("N/A")) {
            Gson gson = new Gson();
            Type listType = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            Map<String, List<String>> list = new HashMap<>();
            list = gson.fromJson(competitors, listType);

            // list is now the deserialized Map

        }
        // Without "skus", each built-in category gets its own ArrayList copy of the built-in
        // product names, so the per-brand lists do not share storage.
        if (skus.equals("N/A")) {
            String[] defaultProductNames = ProductCatalog.dipittProductNames;
            for (String category : ProductCatalog.categories)
                brandItemMap.put(category, new ArrayList<>(Arrays.asList(defaultProductNames)));
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            Map<String, List<String>> list = new HashMap<>();
            list = gson.fromJson(skus, listType);
            // "skus" maps each brand to its product names. Without it each built-in category lists
            // the built-in product names.
            brandItemMap = list;

            // list is now the deserialized Map

        }
        // "codeMap" maps a product name to its code, which markRestocked uses as the product key
        // in the restock message. Without this preference ProductCatalog.skuCodes keeps whatever
        // value it already holds.
        if (!skuCodes.equals("N/A")) {
            Gson gson = new Gson();
            Type listType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> list = new HashMap<>();
            list = gson.fromJson(skuCodes, listType);
            ProductCatalog.skuCodes = list;
            // list is now the deserialized Map

        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
                this);
        defaultPrefsEditor = defaultPrefs.edit();

        testPrefs = this.getSharedPreferences(
                "test", Context.MODE_PRIVATE);
        testPrefsEditor = testPrefs.edit();
        // saveOrder and sendRestockRequest read the GPS fix from this helper.
        gpsHelper = new LocationHelper(this);
        String user = defaultPrefs.getString("uId", "N/A");
        String savedCity = defaultPrefs.getString("city", "N/A");
        String savedStore = defaultPrefs.getString("store", "N/A");
        // Read into a local and copied to the field further down; sendRestockMessage checks the
        // field for "N/A" and the other blank forms.
        String distributorNumber = defaultPrefs.getString("distributorNumber", "N/A");
        loggedInName = defaultPrefs.getString("name", "N/A");
        // MMMM gives the full month name in the device's default locale.
        monthFormat = new SimpleDateFormat("MMMM");
        currentDate = new Date();
        currentMonth = monthFormat.format(currentDate);
        Calendar c = Calendar.getInstance();
        currentYear = String.valueOf(c.get(Calendar.YEAR));

        requestQueue = Volley.newRequestQueue(this);
        orderStore = new TapalDatabaseHelper(this);

        restockApi = new ServerApi();
        itemDescriptions = new ArrayList<>();


        Intent i = getIntent();


        // These extras may be absent. Null values are replaced with markers only when saveOrder
        // builds the record.
        customerName = i.getStringExtra("name");
        customerPhone = i.getStringExtra("phone");
        companyName = i.getStringExtra("range");
        String conversion = i.getStringExtra("conversion");

        uniqueId = user;
        city = savedCity;
        store = savedStore;
        this.distributorNumber = distributorNumber;

        ArrayList<String> itemDescriptions = new ArrayList<>();

        selectedItems = new ArrayList<>();


        brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");


        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);


        // The rows stay hidden until a brand is chosen; showProductRows makes them visible.
        scrollView.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.INVISIBLE);
        checkboxGrid.setVisibility(View.INVISIBLE);
        final LayoutInflater inflater = LayoutInflater.from(this);
        BrandAdapter brandAdapter = new BrandAdapter(ResAddItemScreenMob.this, R.layout.custom_textview);
        brandAdapter.addAll(brandNames);
        // The placeholder entry is added after the real brands; the listener ignores a pick of it.
        brandAdapter.add("Select Brand");
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setSelection(brandAdapter.getCount());
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                try {

                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    // Child 0 of the spinner is the view showing the current pick; it is restyled
                    // white with the regular font on every selection.
                    TextView arrowTxtView = (TextView) adapter.getChildAt(0);
                    arrowTxtView.setTypeface(regularFont);
                    if (brandSpinner.getSelectedItem() != "Select Brand") {
                        // selectedBrandName is set before showBrandItems, so it holds the pick
                        // even when that call throws; selectedBrand is set only after the call
                        // succeeds.
                        selectedBrandName = brandSpinner.getSelectedItem().toString();
                        showBrandItems(brandSpinner.getSelectedItem().toString());
                        selectedBrand = brandSpinner.getSelectedItem().toString();
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    String name = defaultPrefs.getString("name", "N/A");
                    String userId = defaultPrefs.getString("uId", "N/A");

                    restockApi.pushError(Log.getStackTraceString(e), userId, name, requestQueue);
                }


            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        brandLabel = (TextView) findViewById(R.id.brand);
        brandLabel.setVisibility(View.VISIBLE);
        brandLabel.setTypeface(boldFont);
        RelativeLayout sideBarMenu = (RelativeLayout) findViewById(R.id.sideBar);


        // Listview Data

        itemListView = findViewById(R.id.listView);


        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.toolbar);
        TextView headerText = (TextView) findViewById(R.id.textHeader);

        ImageView headerLeftImage = (ImageView) findViewById(R.id.headerImage);


        TextView txtItem = (TextView) findViewById(R.id.txtItem);

        emptyText = findViewById(R.id.txtEmpty);
        TextView selectedRange = (TextView) findViewById(R.id.range);

        addItemButton = (Button) findViewById(R.id.addItem);


        submitButton = (Button) findViewById(R.id.submitBtn);

        userNameView = (TextView) findViewById(R.id.userName);
        phoneView = (TextView) findViewById(R.id.phoneNo);
        headerRightImage = (ImageView) findViewById(R.id.headerRightImage);
        selectedItemLabel = findViewById(R.id.selected_item);
        selectedItemLabel.setTypeface(regularFont);
        proceedButton = (Button) findViewById(R.id.proceedNext);
        submitButton.setVisibility(View.GONE);
        progressView.setVisibility(View.INVISIBLE);
        submitButton.setTypeface(boldFont);


        userNameView.setTypeface(regularFont);
        phoneView.setTypeface(regularFont);

        addItemButton.setVisibility(View.INVISIBLE);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        String currentDateTimeString = dateFormat.format(new Date());
        // Locale.US fixes the layout whatever the device language. The third space-separated
        // token (the year) and the text before the year are joined.
        String time = currentDateTimeString.split(" ")[2];
        // The result is the date part up to and including the year, with the time left off.
        String date = currentDateTimeString.split(currentYear)[0].concat(time);
        userNameView.setText(Html.fromHtml("<b>Date: </b>" + date));
        phoneView.setText(Html.fromHtml("<b>RESTOCK INVENTORY </b>"));


    }

    /**
     * For each product the database lists as currently out of stock at storeName, checks whether
     * the order JSON names it. For each match it reads the product's out-of-stock records (id to
     * time text), turns the time into elapsed text with TimeFormatter, keys that text by the
     * product's code and deletes the record. Matched products then go to sendRestockMessage. Any
     * exception stops the loop, and the message is then not built.
     */
    public void markRestocked(String jsonObject, String storeName) {
        try {


            // Fallback pattern with Z in quotes, so the trailing Z is a literal character and the
            // text is parsed in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


            String currentlyOOSProducts;
            List<String> productsList = orderStore.getCurrentlyOOSProducts(storeName);
            Map<String, String> productDurations = new HashMap<>();
            Iterator<String> listIteratory = productsList.iterator();
            while (listIteratory.hasNext()) {

                currentlyOOSProducts = listIteratory.next();
                // Matching is against the whole "ItemName" values of the order JSON. A product
                // counts as restocked only if its whole name is one of them.
                if (jsonObject.contains("\"ItemName\":\"" + currentlyOOSProducts + "\"")) {


                    // When a product has several records, each pass of the loop overwrites date
                    // and id, so only the entry the iterator returns last is timed and deleted.
                    Iterator<Map.Entry<Integer, String>> it = orderStore.getCurrentlyOOSIds(currentlyOOSProducts, storeName).entrySet().iterator();
                    Date date = null;
                    Integer id = null;


                    while (it.hasNext()) {
                        Map.Entry<Integer, String> pair = it.next();
                        DateFormat storedTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);


                        try {
                            // The MEDIUM Locale.US form is tried first. When it fails, the pattern
                            // above is tried and the first failure is reported; if that also
                            // fails, the exception leaves this loop and reaches the outer catch.
                            date = storedTimeFormat.parse(pair.getValue());
                            id = pair.getKey();
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = sdf.parse(pair.getValue());
                            id = pair.getKey();
                            String name = defaultPrefs.getString("name", "N/A");
                            String userId = defaultPrefs.getString("uId", "N/A");

                            restockApi.pushError(Log.getStackTraceString(e), userId, name, requestQueue);

                        }


                    }
                    // date is still null when the product had no records, and TimeFormatter then
                    // receives null.
                    String outOfStockDuration = TimeFormatter.formatElapsed(date != null ? date.toString() : null);
                    // The key is the product's code from ProductCatalog.skuCodes. A product
                    // without a code gets a null key, and two such products share that key, the
                    // later one replacing the earlier.
                    productDurations.put(ProductCatalog.skuCodes.get(currentlyOOSProducts), outOfStockDuration);

                    orderStore.deleteCurrentlyOOS(id);

                }
            }
            // The message is built only when at least one product matched.
            if (!productDurations.isEmpty()) {
                sendRestockMessage(productDurations);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OutOfStockAddItemScreen", "markRestocked: error message [" + e.getMessage() + "]");
        }
    }

    /**
     * Resets the shared order list and the build guard, then starts CustomerScreen with CLEAR_TOP
     * and finishes.
     */
    public void returnToCustomerScreen() {

        // clear empties the old list for any holder that still references it; the new list is the
        // one later screens see.
        ProductCatalog.orderItems.clear();
        ProductCatalog.orderItems = null;
        ProductCatalog.orderItems = new ArrayList<>();
        // Reset so that a later submit builds the descriptions again.
        this.itemsLoaded = false;
        Intent customerIntent = new Intent(ResAddItemScreenMob.this, CustomerScreen.class);
        // Closing all the Activities
        customerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(customerIntent);

        finish();

    }

    /*This showProductRows shows a row for each out-of-stock product of the brand that is not selected yet
     *  */
    public void showProductRows(final String[] skus) {
        // Shows the row area and the Add button before filling the rows, even when no row ends up
        // being added.
        scrollView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        checkboxGrid.setVisibility(View.VISIBLE);
        addItemButton.setVisibility(View.VISIBLE);

        // The grid is looked up again and emptied, so rows and listeners from a previously chosen
        // brand are removed.
        checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
        checkboxGrid.removeAllViews();
        layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < skus.length; i++) {
            // Only products the database lists as out of stock for this store get a row; the list
            // is queried again for each name.
            if (orderStore.getCurrentlyOOSProducts(store).contains(skus[i])) {
                boolean itemNotYetSelected = true;
                //Insert the name of the product on the product row
                View layout = layoutInflater.inflate(R.layout.prod_row, null);
                layout.setBackgroundColor(Color.parseColor("#EAFFFFFF"));
                Button minusBtn;
                minusBtn = (Button) layout.findViewById(R.id.btn_minus);
                priceView = (TextView) layout.findViewById(R.id.editPrice);
                skuLabelView = (TextView) layout.findViewById(R.id.skuLabel);
                // Linear scan by sender name. A product already in selectedItems gets no row, so
                // each product can be chosen once per visit.
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (skus[i].equals(selectedItems.get(j).getSenderName())) {
                        itemNotYetSelected = false;
                        break;
                    }
                }

                if (itemNotYetSelected) {
                    skuLabelView.setTypeface(boldFont);
                    checkboxGrid.addView(layout);
                    skuLabelView.setText(skus[i]);
                    skuLabelView.setTag(skus);

                    // Index of the row just added. Both listeners find the row by this index
                    // instead of holding the view, which finds the correct row as long as the grid
                    // is not rebuilt.
                    final int rowIndex = checkboxGrid.getChildCount() - 1;
                    final int btnIndexForplus = checkboxGrid.getChildCount() - 1;

                    // Tapping the product label raises its count, at most to 1
                    try {

                        View view2 = checkboxGrid.getChildAt(checkboxGrid.getChildCount() - 1);
                        view2.findViewById(R.id.skuLabel)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (allowEditing) {

                                            View parenView;
                                            parenView = checkboxGrid.getChildAt(rowIndex);

                                            TextView priceView;
                                            priceView = (TextView) parenView.findViewById(R.id.editPrice);

                                            // The count is incremented and minus is enabled, but
                                            // the text is written only when the new value is at
                                            // most 1. Example: 0 becomes 1; at 1 the new value 2
                                            // is not written, so the row keeps 1.
                                            int price = Integer.parseInt(priceView.getText().toString());
                                            price++;
                                            checkboxGrid.getChildAt(btnIndexForplus).findViewById(R.id.btn_minus).setEnabled(true);

                                            countView = (TextView) checkboxGrid.getChildAt(rowIndex).findViewById(R.id.editPrice);
                                            int numOfDetails = zeroCount;
                                            String defaultDetail = Integer.toString(numOfDetails);
                                            if (price <= 1) {
                                                countView.setText(String.valueOf(price));
                                            }
                                        }

                                    }
                                });
                        final int btnIndexForSub = checkboxGrid.getChildCount() - 1;
                        View btnAdd = checkboxGrid.getChildAt(checkboxGrid.getChildCount() - 1);
                        btnAdd.findViewById(R.id.btn_minus)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (allowEditing) {

                                            View parenView;
                                            parenView = checkboxGrid.getChildAt(rowIndex);

                                            TextView priceView;
                                            priceView = (TextView) parenView.findViewById(R.id.editPrice);

                                            // Example: 1 becomes 0 and minus is disabled. At 0 the
                                            // new value is -1, so the zero text is written instead
                                            // and minus stays disabled.
                                            int price = Integer.parseInt(priceView.getText().toString());
                                            price--;

                                            if (price == 0 || price <= 0)
                                                checkboxGrid.getChildAt(btnIndexForSub).findViewById(R.id.btn_minus).setEnabled(false);

                                            if (price >= 0) {

                                                countView = (TextView) checkboxGrid.getChildAt(rowIndex).findViewById(R.id.editPrice);
                                                int numOfDetails = zeroCount;
                                                String defaultDetail = Integer.toString(numOfDetails);
                                                countView.setText(String.valueOf(price));
                                            } else {

                                                countView = (TextView) checkboxGrid.getChildAt(rowIndex).findViewById(R.id.editPrice);
                                                int numOfDetails = zeroCount;
                                                String defaultDetail = Integer.toString(numOfDetails);
                                                countView.setText(defaultDetail);
                                            }
                                        }

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        String name = defaultPrefs.getString("name", "N/A");
                        String userId = defaultPrefs.getString("uId", "N/A");

                        restockApi.pushError(Log.getStackTraceString(e), userId, name, requestQueue);
                    }
                }
            }
        }
    }

    /*
     * sendRestockMessage builds the restock message and warns when the distributor number is invalid
     * */
    public void sendRestockMessage(Map<String, String> productDurations) {
        // Builds the restock text from store, currentDate and one line per product, logs it with
        // the distributor number, and warns when that number is blank.
        String productDuration = "";
        // Each product adds "\n\t<code> for <duration>,"; for a single entry C1 with "2 days" the
        // list is "\n\tC1 for 2 days,", trailing comma included. The order of lines follows
        // HashMap iteration, so it is unspecified.
        for (Map.Entry<String, String> entry : productDurations.entrySet()) {
            String product = entry.getKey();
            String duration = entry.getValue();
            productDuration = productDuration.concat("\n\t" + product + " for " + duration + ",");
            Log.d("OutOfStockAddItemScreen", "sendMessage: Product [" + product + "] Duration [" + duration + "]");
        }

        // The store name comes from the session, and the date and time come from currentDate,
        // formatted in the device's default style.
        String smsString =
                "RESTOCK LIST " +
                        "\nStore Name :   " + store +
                        "\nDate : " + DateFormat.getDateInstance().format(currentDate) +
                        "\nTime : " + DateFormat.getTimeInstance().format(currentDate) +
                        "\nProduct(s) : " + productDuration;
        Log.d("OutOfStockAddItemScreen", "sendMessage: smsString [" + smsString + "]");
        try {
            Log.d("OutOfStockAddItemScreen", "sendMessage: mobileNumber : [" + distributorNumber + "]");
            // Null, the empty string, the text "null" and the preference marker "N/A" all count as
            // invalid, and a toast tells the user.
            if (TextUtils.isEmpty(distributorNumber) || distributorNumber.equals("") || distributorNumber.equals(null) || distributorNumber.equals("null") || distributorNumber.equals("N/A")) {
                Toast.makeText(this, "Distributor Number Invalid", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.e("OutOfStockAddItemScreen", "sendMessage: Error [" + Arrays.toString(ex.getStackTrace()) + "]");
        }

    }

    /**
     * Settings opens the system location settings page; Cancel stops the progress view and
     * re-enables submit. Unlike the checkout dialog, this one is left cancelable, so back also
     * closes it.
     */
    public void showGpsDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("GPS is settings");
        b.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        b.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);

            }
        });

        b.show();
    }


    /**
     * Rebuilds the spinner the same way initViews does, so it starts again on the placeholder. Its
     * listener only prints exceptions and does not report them. The Add handler calls it to
     * restart the brand choice.
     */
    public void setupBrandSpinner() {
        BrandAdapter brandAdapter = new BrandAdapter(ResAddItemScreenMob.this, R.layout.custom_textview);
        brandAdapter.addAll(brandNames);
        brandAdapter.add("Select Brand");
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setSelection(brandAdapter.getCount());
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                try {

                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    TextView arrowTxtView = (TextView) adapter.getChildAt(0);
                    arrowTxtView.setTypeface(regularFont);
                    if (brandSpinner.getSelectedItem() != "Select Brand") {
                        selectedBrandName = brandSpinner.getSelectedItem().toString();
                        showBrandItems(brandSpinner.getSelectedItem().toString());
                        selectedBrand = brandSpinner.getSelectedItem().toString();
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }


            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Back and the proceed button both start CustomerScreen and finish, without CLEAR_TOP and
     * without emptying ProductCatalog.orderItems, unlike returnToCustomerScreen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ResAddItemScreenMob.this, CustomerScreen.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_stock);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();


        sessionManager = PreferenceManager2.getInstance(ResAddItemScreenMob.this);
        sessionManager.scheduleCheckoutAlarm(this);
        // "service" in the checkout preferences forces a return to login and clears those
        // preferences.
        serviceState = sessionManager.checkOutPrefs.getString("service", "N/A");
        productCategoryItems = new HashMap<>();


        if (serviceState.equals("service")) {
            Intent loginActivity = new Intent(ResAddItemScreenMob.this, LoginScreen.class);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // Closing all the Activities
            startActivity(loginActivity);

            sessionManager.checkOutEditor.clear();
            sessionManager.checkOutEditor.commit();
            sessionManager.checkOutEditor.apply();
            // finish and finishAffinity close the activity only after onCreate returns, so the
            // setup below still runs.
            finish();
            finishAffinity();


        }

        if (getIntent().getBooleanExtra("checkIn", false)) {
            checkedIn = true;
        } else {
            checkedIn = false;
        }


        // Must run before the listeners below, because it assigns the buttons and views they use.
        initViews();

        if (checkedIn) {
            proceedButton.setEnabled(true);
            proceedButton.setVisibility(View.VISIBLE);
        }
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The header image starts hidden; its click opens the popup menu, whose logout item leads
        // to checkout.
        headerRightImage.setVisibility(View.INVISIBLE);
        headerRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });


        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Add is disabled and the progress view shown; the rows are read 2000 ms later on
                // the main thread.
                addItemButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemButton.setEnabled(false);
                        hasNewItems = false;
                        // This code will always run on the UI thread, therefore is safe to modify UI elements.


                        readSelectedCounts();


                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();

                        // No rows means the chosen brand has nothing left to offer. With items
                        // already chosen the screen switches to review: editing off, spinner
                        // hidden and disabled, list and submit shown. With none chosen, Add stays
                        // disabled.
                        if (getRowCount() == 0) {

                            if (selectedItems.size() >= 1) {
                                setupBrandSpinner();
                                addItemButton.setVisibility(View.INVISIBLE);
                                allowEditing = false;
                                brandLabel.setVisibility(View.INVISIBLE);
                                selectedItemLabel.setVisibility(View.VISIBLE);
                                brandSpinner.setVisibility(View.INVISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                                checkboxGrid.setVisibility(View.INVISIBLE);
                                itemListView.setVisibility(View.VISIBLE);
                                listAdded = false;
                                scrollView.setVisibility(View.INVISIBLE);
                                brandSpinner.setEnabled(false);

                            } else {
                                addItemButton.setEnabled(false);
                            }


                            // Applied in both cases above, so the spinner is marked not clickable
                            // once a brand yields no rows.
                            brandSpinner.setClickable(false);
                        }

                        // Non-zero counts were read: the list adapter is rebuilt from
                        // selectedItems and the user is asked whether to restock more. Yes clears
                        // the rows and resets the spinner; No switches to review as above.
                        if (hasNewItems) {


                            itemAdapter = new ItemListAdapter(ResAddItemScreenMob.this, selectedItems, false);
                            itemListView.setAdapter(itemAdapter);
                            checkboxGrid.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            addItemButton.setVisibility(View.VISIBLE);
                            Toast.makeText(ResAddItemScreenMob.this, "Added Item Succesfully ", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ResAddItemScreenMob.this);

                            builder.setTitle("Do you want to restock More item");

                            String positiveText = "Yes";
                            builder.setPositiveButton(positiveText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Add is re-enabled but hidden; picking a brand shows
                                            // it again through showProductRows.
                                            addItemButton.setEnabled(true);
                                            addItemButton.setVisibility(View.INVISIBLE);
                                            checkboxGrid.removeAllViews();
                                            setupBrandSpinner();

                                        }
                                    });

                            String negativeText = "No";
                            builder.setNegativeButton(negativeText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            addItemButton.setVisibility(View.INVISIBLE);

                                            allowEditing = false;
                                            brandLabel.setVisibility(View.INVISIBLE);
                                            selectedItemLabel.setVisibility(View.VISIBLE);
                                            brandSpinner.setVisibility(View.INVISIBLE);
                                            submitButton.setVisibility(View.VISIBLE);
                                            checkboxGrid.setVisibility(View.INVISIBLE);
                                            itemListView.setVisibility(View.VISIBLE);
                                            listAdded = false;
                                            scrollView.setVisibility(View.INVISIBLE);
                                            brandSpinner.setEnabled(false);
                                            brandSpinner.setClickable(false);

                                        }
                                    });

                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            // Submit stays hidden while the question is open; only the No answer
                            // shows it.
                            submitButton.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();

                        } else {
                            // No row had a non-zero count; Add is re-enabled so counts can be
                            // entered.
                            Toast.makeText(ResAddItemScreenMob.this, "Please enter count !", Toast.LENGTH_SHORT).show();
                            addItemButton.setEnabled(true);
                        }

                    }
                }, 2000);

            }

        });


        submitButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Acts only when checkAndRequestPermissions returns true.
                if (sessionManager.checkAndRequestPermissions(ResAddItemScreenMob.this)) {

                    submitButton.setEnabled(false);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    JSONObject json = new JSONObject();

                    // Descriptions are built only on the first press of a visit. itemsLoaded stays
                    // true after a failed save, so pressing again reuses them.
                    if (!itemsLoaded) {
                        buildItemList();
                    }
                    itemsLoaded = true;
                    productCategoryItems.clear();


                    // With no descriptions the empty-list text is shown and nothing is saved.
                    if (itemDescriptions.size() != 0) {

                        try {


                            JSONObject j = new JSONObject();
                            JSONArray jsonObjectList = new JSONArray();
                            JSONArray parentList = new JSONArray();
                            for (int x = 0; x < itemDescriptions.size(); x++) {
                                if (itemDescriptions.size() != 0) {

                                    String detailsOfArticle = itemDescriptions.get(x);

                                    String[] itemsNStuffItems = detailsOfArticle.split(", ");

                                    // Splitting on ", " gives the category at index 0 and the item
                                    // name at index 1; a description with fewer than two parts
                                    // throws and is caught below.
                                    String category = itemsNStuffItems[0];
                                    String itemName = itemsNStuffItems[1];


                                    // Strip the brand and product prefixes and split what remains.
                                    // "BrandA, Item1, Count-2" becomes "  Count-2", a single part.
                                    // Both names are matched literally, not as regular expressions.
                                    // A comma inside either name leaves more than one part.
                                    List<String> separatedStuffItems = Arrays.asList(itemDescriptions.get(x)
                                            .replaceFirst(Pattern.quote(category + ","), "")
                                            .replaceFirst(Pattern.quote(itemName + ","), "")
                                            .split(","));
                                    JSONObject jsonObjectContent;
                                    // For a category already seen, the item object is appended to
                                    // that category's array; the else branch starts a new array.
                                    // Both branches build the object the same way.
                                    if (productCategoryItems.containsKey(category)) {

                                        JSONArray list2 = productCategoryItems.get(category);
                                        jsonObjectContent = new JSONObject();
                                        JSONArray jsonObjectListInner = new JSONArray();
                                        JSONObject jsonObjectContentInner = new JSONObject();


                                        // A single remaining part, such as "  Count-2", splits on
                                        // "-" into "  Count" and "2", and the count is stored as
                                        // the string "2". Otherwise the item object stays empty
                                        // and is removed further down.
                                        if (separatedStuffItems.size() == 1) {
                                            String productCode = separatedStuffItems.get(0).split("-")[0].replace(" ", "");
                                            String count = separatedStuffItems.get(0).split("-")[1];
                                            jsonObjectContentInner.put("type", category);
                                            jsonObjectContentInner.put("count", count);
                                            jsonObjectListInner.put(jsonObjectContentInner);

                                            jsonObjectContent.put("ItemName", itemName);
                                            jsonObjectContent.put("count", count);

                                        }

                                        list2.put(jsonObjectContent);
                                        productCategoryItems.put(category, list2);

                                    } else {

                                        JSONArray list2 = new JSONArray();
                                        jsonObjectContent = new JSONObject();
                                        JSONArray jsonObjectListInner = new JSONArray();
                                        JSONObject jsonObjectContentInner = new JSONObject();

                                        if (separatedStuffItems.size() == 1) {
                                            String productCode = separatedStuffItems.get(0).split("-")[0].replace(" ", "");
                                            String count = separatedStuffItems.get(0).split("-")[1];
                                            jsonObjectContentInner.put("type", category);
                                            jsonObjectContentInner.put("count", count);
                                            jsonObjectListInner.put(jsonObjectContentInner);

                                            jsonObjectContent.put("ItemName", itemName);
                                            jsonObjectContent.put("count", count);

                                        }
                                        list2.put(jsonObjectContent);
                                        productCategoryItems.put(category, list2);

                                    }

                                    jsonObjectList.put(jsonObjectContent);
                                    j.put("productCategory", category);
                                    j.put("itemList", jsonObjectList);

                                } else {
                                    Log.d("Do Nothing", "---");
                                }
                            }

                            // Builds one {itemList, productCategory} object per category.
                            // productCategoryItems is a field, emptied at the start of each
                            // press of this button.
                            for (Map.Entry<String, JSONArray> entry : productCategoryItems.entrySet()) {
                                JSONObject categoryObject = new JSONObject();

                                categoryObject.put("itemList", entry.getValue());
                                categoryObject.put("productCategory", entry.getKey());
                                parentList.put(categoryObject);

                            }
                            // drop empty item objects from the category list
                            String result = parentList.toString().replace("{},", "");
                            // For example, an itemList of [{},{"ItemName":"Item1","count":"2"}]
                            // loses the "{}," before Item1. An array holding only {} keeps it,
                            // since neither pattern matches "[{}]".
                            String cleanedJson = result.replace(",{}", "");


                            // Parsed back into a JSONArray so it goes into the order as an array
                            // and not as a quoted string.
                            JSONArray itemsArray = new JSONArray(cleanedJson);


                            // org.json's put removes the key when the value is null, so a missing
                            // "range" extra leaves CompanyName out of the order.
                            json.put("CompanyName", companyName);
                            json.put("items", itemsArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("replace3", "----" + e.getMessage());
                            Toast.makeText(ResAddItemScreenMob.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);
                            submitButton.setEnabled(true);

                            String name = defaultPrefs.getString("name", "N/A");
                            String userId = defaultPrefs.getString("uId", "N/A");

                            restockApi.pushError(Log.getStackTraceString(e), userId, name, requestQueue);
                            return;
                        }

                        // Reached only when the JSON was built without an exception; saveOrder
                        // stores it and leaves the screen on success.
                        saveOrder(json.toString());

                    } else {
                        Toast.makeText(ResAddItemScreenMob.this, "Please add item to your list", Toast.LENGTH_SHORT).show();
                        emptyText.setVisibility(View.VISIBLE);
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        submitButton.setEnabled(true);
                    }


                }


            }
        });

    }

    /**
     * Handles request code 1. Each checked permission starts as granted, so only permissions that
     * appear in the result can fail the check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1: {

                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // The platform reports permissions and grantResults at matching indexes, and each
                // reported result overwrites the default above.
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Login", "sms & location services permission granted");
                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");
                        // permission is denied but may be asked again, so explain why it is needed and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // The positive button asks for the permissions again through
                            // checkAndRequestPermissions.
                            sessionManager.showAlertDialog("Please enable required Permission for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                sessionManager.checkAndRequestPermissions(ResAddItemScreenMob.this);
                                            }

                                        }
                                    }, this);
                        }
                        //permission is denied (and never ask again is  checked)
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the onCreate check each time the activity comes back, so a "service" flag set while
     * it was in the background also sends the user to login.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sessionManager = PreferenceManager2.getInstance(ResAddItemScreenMob.this);
        serviceState = sessionManager.checkOutPrefs.getString("service", "N/A");
        if (serviceState.equals("service")) {
            Intent loginActivity = new Intent(ResAddItemScreenMob.this, LoginScreen.class);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // Closing all the Activities
            startActivity(loginActivity);

            sessionManager.checkOutEditor.clear();
            sessionManager.checkOutEditor.commit();
            sessionManager.checkOutEditor.apply();
            finish();
            finishAffinity();


        }
    }

    @Override
    protected void onStop() {
        super.onStop();


    }


    /**
     * The listener is attached after show; it is consulted only when an item is clicked, so this
     * order still delivers the click.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.option_menu2, popup.getMenu());
        popup.show();


        // setup menu item selection listener
        popup.setOnMenuItemClickListener(menuListener);

    }


}
