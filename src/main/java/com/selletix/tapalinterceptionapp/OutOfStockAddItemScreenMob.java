/*
 * Records out-of-stock products for a store: the user picks a brand, marks products with a count,
 * gathers the marked products into a list and saves them as one out-of-stock record in the local
 * database; a popup menu also offers checkout. onCreate checks the stored service flag and then
 * calls initScreen, which loads brand names, per-brand product lists and product codes from stored
 * JSON and wires the brand spinner. Picking a brand calls loadBrandItems and showBrandProducts to
 * build a counter row for each product; the add button copies rows with a nonzero count into
 * selectedItems. Submit runs buildAndSubmitOrder, which reads the static ProductCatalog.orderItems
 * through collectSelectedItems, groups the entries by category into JSON and passes it to
 * saveOrderLocally, which stores it, logs currently out-of-stock products and returns to
 * CustomerScreen. Checkout runs showConfirmDialog and then submitOrder, which polls ServerApi
 * every 5 s until its logout and check-out answers have both arrived.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutOfStockAddItemScreenMob extends AppCompatActivity {
    String city;
    String storeName;
    DateFormat monthFormat;
    Date currentDate;
    LinearLayout headerLayout;
    Button addItemButton;
    ImageView headerRightImage;
    String userId;
    TextView countView;
    TextView priceView;
    TextView skuLabel;
    TextView brandLabel;
    TextView emptyText;
    Typeface regularFont;
    Typeface boldFont;
    /**
     * Full month name from the "MMMM" pattern in the device locale, set in initScreen and written
     * into each saved record.
     */
    String currentMonth;
    String currentYear;
    LayoutInflater layoutInflater;
    /**
     * Brand picked in the spinner; addItemsFromGrid stores it as the tracking number of each item
     * it creates, so it becomes the category of that entry.
     */
    String selectedBrand = "";
    ListView productListView;
    LinearLayout checkboxGrid;
    ItemListAdapter productAdapter;
    /**
     * Items added from the grid across every brand picked on this screen; showBrandProducts hides
     * products already in it, and the list view shows it.
     */
    ArrayList<InterceptedItem> selectedItems;
    InterceptedItem currentItem;
    Spinner brandSpinner;
    TextView dateView;
    private String[] brandNames;
    /**
     * Maps a brand name to its product names; initScreen fills it from the stored "skus" JSON or
     * from the built-in lists, and loadBrandItems looks brands up in it.
     */
    Map<String, List<String>> brandItems = new HashMap<String, List<String>>();
    Button proceedButton;
    TextView selectedItemView;
    Button submitButton;
    Boolean isEnabledFlag;
    CircularProgressView progressView;
    /**
     * Cleared when the user declines to add more items; the count buttons in every row check it,
     * so counts are frozen from then on.
     */
    boolean isEditable = true;
    /**
     * Set once collectSelectedItems has filled itemEntries, so a retried submit does not append
     * the same entries a second time; resetAndGoToCustomer clears it.
     */
    boolean stockLoaded = false;
    /**
     * Set by addItemsFromGrid when at least one row has a nonzero count; the add handler resets it
     * to false before each scan.
     */
    boolean hasSelection = false;
    String brandName;
    String companyName;
    String userFullName;
    ScrollView scrollView;
    TextView phoneView;
    /**
     * Default preferences hold the session values read in initScreen (uId, name, city, store,
     * distributorNumber); checkout clears them all.
     */
    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences defaultPrefs;
    /**
     * The "test" preferences only receive the "check" flag written after a successful checkout.
     */
    private SharedPreferences.Editor testEditor;
    private SharedPreferences testPrefs;
    /**
     * Stays 0 in this class; the minus buttons write it back when a count would drop below zero.
     */
    int defaultCount = 0;
    String distributorNumber;
    /**
     * Shared PreferenceManager2 instance: gives the item, time and check-out preference stores
     * plus the network, permission and alarm helpers.
     */
    PreferenceManager2 sessionManager;
    String customerName;
    String phoneNumber;

    RequestQueue requestQueue;
    ServerApi outOfStockService;
    LocationHelper locationHelper;

    TapalDatabaseHelper outOfStockDb;

    /**
     * Entries of the form "category, name, Count-N" built by collectSelectedItems and parsed by
     * buildAndSubmitOrder.
     */
    ArrayList<String> itemEntries;

    /**
     * True when the starting intent carries the "checkIn" extra; it decides whether the proceed
     * button is shown.
     */
    Boolean checkedIn = false;
    /**
     * Category name mapped to the JSON array of its items; buildAndSubmitOrder empties and refills
     * it on each build.
     */
    Map<String, JSONArray> itemsByCategory;

    /**
     * Handles the header popup menu: only the logout item is handled, opening the checkout
     * confirmation; any other item returns false so the menu handles it.
     */
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.logout: {
                    showConfirmDialog("Do you want to checkout ?");
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Value of "service" in the check-out preferences; the text "service" sends the user back to
     * LoginScreen in onCreate and onResume.
     */
    String serviceStatus;


    /**
     * Checks the user out on the server; it needs a network and a location fix, otherwise it shows
     * a message and re-enables the buttons that showConfirmDialog disabled.
     */
    private void submitOrder() {
        try {
            Toast.makeText(OutOfStockAddItemScreenMob.this, "Please wait while your request is processing....",
                    Toast.LENGTH_LONG).show();
            // Timestamp in the device's default date-time format, sent with the logout request.
            String currentTime = DateFormat.getDateTimeInstance().format(new Date());
            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);

            // Without a network nothing is queued and the code after this block shows the
            // connection message.
            if (sessionManager.isNetworkAvailable()) {
                if (locationHelper.getLocation() != null) {
                    // Logout and check-out are both queued on requestQueue before the wait. Only
                    // the state read back once both have answered decides which branch runs.
                    outOfStockService.logout(this.userId, currentTime, this.requestQueue);
                    outOfStockService.checkOut(this.userId,
                            String.valueOf(locationHelper.getLatitude()),
                            String.valueOf(locationHelper.getLongitude()),
                            this.requestQueue);


                    // The responses are read back from outOfStockService every 5 s until both
                    // have arrived, not through a callback. A response equal to "Error" counts as
                    // a connection failure. In that case the three buttons disabled in
                    // showConfirmDialog are re-enabled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // ServerApi exposes the results as fields that stay null until each
                            // response arrives, which is why they are read here instead of being
                            // passed to a callback.
                            String logoutStatus = outOfStockService.getLogoutStatus();
                            String checkoutResponse = outOfStockService.getCheckoutResponse();
                            if (logoutStatus == null || checkoutResponse == null) {
                                // Re-posts this same Runnable, so the check repeats every 5 s for
                                // as long as either answer is still missing; there is no retry
                                // limit.
                                new Handler().postDelayed(this, 5000);
                                return;
                            }
                            Log.d("Responsereq", "----" + logoutStatus);

                            if (logoutStatus == null || checkoutResponse == null || logoutStatus.equals("Error")) {
                                Toast.makeText(OutOfStockAddItemScreenMob.this,
                                        "Please check your internet connection!", Toast.LENGTH_SHORT).show();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                headerRightImage.setEnabled(true);
                                submitButton.setEnabled(true);
                                addItemButton.setEnabled(true);
                            } else {
                                // Both answers arrived and logout did not report "Error": the
                                // login screen is opened with CLEAR_TOP, so any activities above
                                // it in the task are removed.
                                Intent i = new Intent(OutOfStockAddItemScreenMob.this, LoginScreen.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // Read before the default preferences are cleared below, otherwise
                                // the value passed to the login screen would always be the "N/A"
                                // default.
                                String restockMSgTime = defaultPrefs.getString("RestockMsgTime", "N/A");

                                i.putExtra("RestockMsgTime", restockMSgTime);

                                startActivity(i);

                                // Clearing the default preferences removes uId, name, city, store
                                // and every other session value this screen reads.
                                defaultEditor.clear();
                                defaultEditor.commit();
                                defaultEditor.apply();

                                // The "check" flag in the "test" preferences is left true after
                                // every successful checkout.
                                testEditor.putBoolean("check", true);
                                testEditor.commit();
                                testEditor.apply();


                                finish();


                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 5000);

                    return;
                }
                // Network is up but no location fix: the settings prompt from LocationHelper is
                // shown and the three buttons are re-enabled so the user can try again.
                locationHelper.showSettingsAlert();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
                return;
            }

            // Reached only when no network is available.
            Toast.makeText(OutOfStockAddItemScreenMob.this, "Please check your internet connection!",
                    Toast.LENGTH_SHORT).show();


            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            headerRightImage.setEnabled(true);
            submitButton.setEnabled(true);
            addItemButton.setEnabled(true);


        } catch (Exception e) {

            // Any exception in the checkout steps is sent to the server through pushError with the
            // stored user id and name ("N/A" when missing).
            e.printStackTrace();
            Log.d("Message---", e.getMessage());

            String userName = defaultPrefs.getString("name", "N/A");
            String userId = defaultPrefs.getString("uId", "N/A");

            outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
        }


    }

    /**
     * Asks before checking out. "Yes" disables the header image, submit and add buttons before
     * calling submitOrder, so a second tap cannot start another checkout while the first is
     * pending; "No" enables them again.
     */
    private void showConfirmDialog(final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OutOfStockAddItemScreenMob.this);

        alertDialogBuilder.setTitle("Alert:");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonID) {

                OutOfStockAddItemScreenMob.this.headerRightImage.setEnabled(false);
                submitButton.setEnabled(false);
                OutOfStockAddItemScreenMob.this.addItemButton.setEnabled(false);

                OutOfStockAddItemScreenMob.this.submitOrder();

            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                OutOfStockAddItemScreenMob.this.headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                OutOfStockAddItemScreenMob.this.addItemButton.setEnabled(true);
            }

        });

        // The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
        // always runs and the buttons are never left in a half-updated state.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }


    /**
     * Marks products as currently out of stock for a store: each key of ProductCatalog.skuCodes
     * that appears as an exact "ItemName" value in the order JSON is inserted unless it is already
     * recorded for that store.
     */
    private void logOutOfStockItems(String itemString, String storeName) {
        Map<String, String> skuCodes = ProductCatalog.skuCodes;

        // Date in MEDIUM and time in LONG style with Locale.US, so the stored time text has the
        // same shape on every device.
        String currentTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.US).format(new Date());

        // Matching is against the whole "ItemName" values of the order text, so a key does not
        // match when it only appears inside a longer product name.
        for (Map.Entry<String, String> entry : skuCodes.entrySet()) {
            // Example: key "A" matches the text "ItemName":"A" but not "ItemName":"A Large",
            // because the closing quote is part of the searched string.
            if (itemString.contains("\"ItemName\":\"" + entry.getKey() + "\"")) {
                Log.d("OutOfStockAddItemScreen", "currentlyOOSString: inserting product name : [" + entry.getKey() + "] in CURRENTLY OOS");
                // The stored list is read again for each matching key; the contains check keeps a
                // product from being inserted twice for the same store.
                ArrayList<String> currentlyOOSProducts = outOfStockDb.getCurrentlyOOSProducts(storeName);
                if (!currentlyOOSProducts.contains(entry.getKey())) {
                    outOfStockDb.insertCurrentlyOOS(storeName, entry.getKey(), currentTime);
                }
            }
        }
    }

    /**
     * Turns itemEntries into a JSON object holding CompanyName and an "items" array with one
     * object per category, each with a productCategory and an itemList of ItemName/count objects,
     * then hands it to saveOrderLocally.
     */
    private void buildAndSubmitOrder() {
        // Submit stays disabled and the progress view runs until saving finishes or one of the
        // failure branches below re-enables it.
        submitButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        JSONObject orderDataObject = new JSONObject();
        // collectSelectedItems appends to itemEntries, so it runs only on the first build after a
        // reset.
        if (!stockLoaded) {
            collectSelectedItems();
        }
        stockLoaded = true;
        // Each build groups the entries afresh, so a retried submit does not list them twice.
        itemsByCategory.clear();

        // With no entries nothing is built; the empty-list text is shown and the submit button
        // re-enabled.
        if (itemEntries.size() != 0) {
            try {
                JSONObject typeCountObject = new JSONObject();
                JSONArray categoryArray = new JSONArray();

                for (int i = 0; i < itemEntries.size(); i++) {
                    if (itemEntries.size() != 0) {
                        try {
                            // Each entry reads "category, name, Count-N"
                            String entryLine = itemEntries.get(i);
                            // Trace for "Brand A, Item X, Count-3": the category is "Brand A" and
                            // the name is "Item X".
                            String prodCategory = entryLine.split(", ")[0];
                            String prodName = entryLine.split(", ")[1];
                            // Removing "Brand A," and then "Item X," leaves "  Count-3", so the
                            // split gives one element. Pattern.quote makes regex characters in
                            // names count as literal text.
                            List<String> itemList = Arrays.asList(itemEntries.get(i).replaceFirst(Pattern.quote(prodCategory + ","), "").replaceFirst(Pattern.quote(prodName + ","), "").split(","));

                            // Entries are grouped by their first field into itemsByCategory. That
                            // map is created in onCreate and emptied at the start of every build.
                            if (!itemsByCategory.containsKey(prodCategory)) {
                                JSONArray itemArray = new JSONArray();
                                JSONArray typeArray = new JSONArray();
                                JSONObject itemObject = new JSONObject();
                                // Only a one-element remainder yields a filled object; for any
                                // other size an empty {} is added, which the text replacement
                                // after the loop removes.
                                if (itemList.size() == 1) {
                                    itemList.get(0).split("-")[0].replace(" ", "");
                                    // Quantity is the text after the first "-", e.g. "3" from "
                                    // Count-3", and is stored as a string.
                                    String quantity = itemList.get(0).split("-")[1];
                                    typeCountObject.put("type", prodCategory);
                                    typeCountObject.put("count", quantity);
                                    typeArray.put(typeCountObject);
                                    itemObject.put("ItemName", prodName);
                                    itemObject.put("count", quantity);
                                }
                                itemArray.put(itemObject);
                                itemsByCategory.put(prodCategory, itemArray);
                            } else {
                                // A category seen earlier in this build gets the new item appended
                                // to its existing array.
                                JSONArray itemArray = itemsByCategory.get(prodCategory);
                                JSONArray typeArray = new JSONArray();
                                JSONObject itemObject = new JSONObject();
                                if (itemList.size() == 1) {
                                    itemList.get(0).split("-")[0].replace(" ", "");
                                    String quantity = itemList.get(0).split("-")[1];
                                    typeCountObject.put("type", prodCategory);
                                    typeCountObject.put("count", quantity);
                                    typeArray.put(typeCountObject);
                                    itemObject.put("ItemName", prodName);
                                    itemObject.put("count", quantity);
                                }
                                itemArray.put(itemObject);
                                itemsByCategory.put(prodCategory, itemArray);
                            }
                        } catch (Exception pEx) {
                            String userName = defaultPrefs.getString("name", "N/A");
                            String userId = defaultPrefs.getString("uId", "N/A");
                            outOfStockService.pushError(Log.getStackTraceString(pEx), userId, userName, requestQueue);
                        }
                    }
                }

                // One object per category; HashMap iteration means categories come out in no fixed
                // order.
                for (Map.Entry<String, JSONArray> entry : itemsByCategory.entrySet()) {
                    JSONObject categoryObject = new JSONObject();
                    categoryObject.put("itemList", entry.getValue());
                    categoryObject.put("productCategory", entry.getKey());
                    categoryArray.put(categoryObject);
                }

                // Drops empty item objects that sit next to another element: [{},{"ItemName":..}]
                // becomes [{"ItemName":..}]. A {} that is the only element of its array stays.
                String categoryJson = categoryArray.toString().replace("{},", "").replace(",{}", "");

                // Parsing the edited text back into a JSONArray makes any malformed result throw
                // into the catch below instead of being saved.
                JSONArray itemsArray = new JSONArray(categoryJson);
                orderDataObject.put("CompanyName", companyName);
                orderDataObject.put("items", itemsArray);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("replace3", "----" + e.getMessage());

                Toast.makeText(OutOfStockAddItemScreenMob.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);

                String userName = defaultPrefs.getString("name", "N/A");
                String userId = defaultPrefs.getString("uId", "N/A");

                outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                return;
            }
            // This runs only when the build above did not throw.
            saveOrderLocally(orderDataObject.toString());
        } else {
            Toast.makeText(OutOfStockAddItemScreenMob.this, "Please add item to your list",
                    Toast.LENGTH_SHORT).show();
            emptyText.setVisibility(View.VISIBLE);

            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Saves one out-of-stock record in the local database, but only when a location fix exists;
     * otherwise the GPS dialog is shown. On success it updates the currently out-of-stock table
     * and the pending count and then leaves for CustomerScreen.
     */
    public void saveOrderLocally(String orderData) {
        submitButton.setEnabled(false);
        try {

            // The same MEDIUM/MEDIUM Locale.US timestamp goes into both the record and the stored
            // "dateTime" value.
            String timeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
            if (locationHelper.getLocation() != null) {

                String latitude = String.valueOf(locationHelper.getLatitude());
                String longitude = String.valueOf(locationHelper.getLongitude());

                // TextUtils.isEmpty is true for null as well as "", so missing intent extras such
                // as name or phone also get a placeholder word. userFullName, currentYear and
                // timeStamp are used as they are.
                if (TextUtils.isEmpty(latitude))
                    latitude = "emptyLoc";
                if (TextUtils.isEmpty(longitude))
                    longitude = "emptyLog";
                if (TextUtils.isEmpty(userId))
                    this.userId = "emptyId";
                if (TextUtils.isEmpty(city))
                    this.city = "emptyCity";
                if (TextUtils.isEmpty(storeName))
                    this.storeName = "emptyStore";
                if (TextUtils.isEmpty(customerName))
                    this.customerName = "emptyName";
                if (TextUtils.isEmpty(phoneNumber))
                    this.phoneNumber = "emptyPhone";
                if (TextUtils.isEmpty(orderData))
                    orderData = "emptyJson";
                if (TextUtils.isEmpty(currentMonth))
                    this.currentMonth = "emptyMonth";

                // Thirteen values joined by ", " with the fixed type word out_of_stock in position
                // eleven; the JSON in position seven has commas of its own, so the fields cannot
                // be recovered by splitting on commas alone.
                String orderEntry = (this.userId + ", " + city + ", " + storeName + ", " + customerName + ", "
                        + userFullName + ", " + phoneNumber + ", " + orderData + ", " + timeStamp + ", " +
                        currentMonth + ", " + currentYear + ", out_of_stock, " +
                        latitude + ", " + longitude);


                Date myDate = new Date();
                System.out.println("Current time => " + myDate);

                // "hh:mm a" is a 12-hour time with an AM/PM marker, and "dd-MMM-yyyy" a day, short
                // month name and year, both in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String formattedTime = sdf.format(myDate);

                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = sdf2.format(myDate);

                System.out.println("currentDateTimeString => " + formattedTime);
                System.out.println("formattedDate => " + formattedDate);

                // The time of this save is kept in the time preferences as "time", "date" and
                // "dateTime".
                sessionManager.timeEditor.putString("time", formattedTime);
                sessionManager.timeEditor.putString("date", formattedDate);
                sessionManager.timeEditor.putString("dateTime", timeStamp);
                sessionManager.timeEditor.commit();
                sessionManager.timeEditor.apply();

                // The record is inserted before the distributor check and the product logging, so
                // a failure in either of those does not lose it.
                outOfStockDb.insertOutOfStock(orderEntry);

                try {

                    Log.d("OutOfStockAddItemScreen", "CheckConditions: mobileNumber : [" + distributorNumber + "]");

                    // An empty, "null" or "N/A" distributor number only raises a toast; saving
                    // continues.
                    if (TextUtils.isEmpty(distributorNumber) || distributorNumber.equals("") || distributorNumber.equals(null)
                            || distributorNumber.equals("null") || distributorNumber.equals("N/A")) {
                        Toast.makeText(this, "Distributor Number invalid", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("SMS", "Error [" + Arrays.toString(e.getStackTrace()) + "]");
                    String userName = defaultPrefs.getString("name", "N/A");
                    String userId = defaultPrefs.getString("uId", "N/A");

                    outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                }

                // orderData is the JSON text here, or "emptyJson" when it was empty, in which case
                // no product key can match.
                logOutOfStockItems(orderData, storeName);

                // The shared pending count is re-read from the out_of_stock rows after every save.
                ProductCatalog.pendingOutOfStockCount = outOfStockDb.getEntryCount("out_of_stock");


                Toast.makeText(OutOfStockAddItemScreenMob.this, "Order is saved successfull. Please connect to internet to saved on server!",
                        Toast.LENGTH_SHORT).show();
                // resetAndGoToCustomer finishes this activity; the progress view calls that follow
                // still run on the finishing instance.
                resetAndGoToCustomer();


                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);

            } else {
                // No location fix: nothing is stored, and the user may open location settings from
                // the dialog.
                showGpsDialog();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }

        } catch (Exception e) {
            // Any exception while saving is reported with the stored user id and name and leaves
            // submit enabled for another try.
            e.printStackTrace();
            Log.d("Exception", "---" + e.getMessage());

            Toast.makeText(OutOfStockAddItemScreenMob.this, "Please check your internet connection",
                    Toast.LENGTH_SHORT).show();

            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);

            String userName = defaultPrefs.getString("name", "N/A");
            String userId = defaultPrefs.getString("uId", "N/A");

            outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
        }
    }


    /**
     * Shows the products of a brand. A brand missing from brandItems gives null here and the
     * resulting exception is caught by the spinner listener; the cast holds because Gson builds
     * List values as ArrayList and the built-in path creates ArrayLists.
     */
    public void loadBrandItems(String brand) {
        ArrayList<String> itemList = (ArrayList<String>) brandItems.get(brand);
        showBrandProducts(itemList.toArray(new String[itemList.size()]));
    }

    /**
     * Appends one "tracking, sender, reference" line per element of the shared
     * ProductCatalog.orderItems; it never clears itemEntries, which is why stockLoaded guards it.
     */
    public void collectSelectedItems() {

        for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {
            String trackingNumber = ProductCatalog.orderItems.get(i).getTrackingNumber();
            String senderName = ProductCatalog.orderItems.get(i).getSenderName();
            String referenceNumber = ProductCatalog.orderItems.get(i).getReferenceNumber();
            itemEntries.add(trackingNumber + ", " + senderName + ", " + referenceNumber);
        }
    }

    /**
     * Scans every row of the grid and turns each row with a nonzero count into an InterceptedItem
     * appended to selectedItems.
     */
    public void addItemsFromGrid() {

        for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
            View row = checkboxGrid.getChildAt(i);


            Button minusButton = row.findViewById(R.id.btn_minus);
            // These assignments point the shared fields at the row being read; after the loop they
            // refer to the last row.
            priceView = row.findViewById(R.id.editPrice);
            skuLabel = row.findViewById(R.id.skuLabel);


            currentItem = new InterceptedItem();
            int itemCount = 0;
            // The count text is only ever set by the row buttons to a whole number, so it parses;
            // text that is not a number would throw here.
            itemCount = Integer.parseInt(priceView.getText().toString());

            if (itemCount != 0) {
                String itemDescription = skuLabel.getText().toString() + ", Count, " + itemCount;
                // The brand becomes the tracking number, the product name the sender name and
                // "Count-N" the reference number, matching the three fields collectSelectedItems
                // joins.
                currentItem.setTrackingNumber(selectedBrand);
                currentItem.setSenderName(skuLabel.getText().toString());
                currentItem.setReferenceNumber("Count-" + priceView.getText().toString());
                currentItem.setQuantity(itemCount);
                // selectedCategory is never reassigned in this class, so every item gets "".
                currentItem.setUnusedValue(selectedCategory);
                selectedItems.add(currentItem);

                hasSelection = true;
            }
        }
    }

    String selectedCategory = "";

    /**
     * Loads the brand and product data from the item preferences, the session values from the
     * default preferences and the customer details from the intent, then sets up the views. Views
     * stay hidden until a brand is picked.
     */
    public void initScreen() {
        // The static currentActivity field is set to this instance for other code that reads
        // ProductCatalog.
        ProductCatalog.currentActivity = this;
        sessionManager = PreferenceManager2.getInstance(this);
        String skus = sessionManager.itemPrefs.getString("skus", "N/A");
        String ranges = sessionManager.itemPrefs.getString("ranges", "N/A");
        String rangesCompetitor = sessionManager.itemPrefs.getString("rangesCompetitor", "N/A");
        String codeMap = sessionManager.itemPrefs.getString("codeMap", "N/A");

        brandNames = new String[0];

        // "N/A" is the default returned for a key that was never stored. brandNames comes from the
        // stored "ranges" value when there is one, and from ProductCatalog.categories
        // otherwise.
        if (ranges.equals("N/A")) {
            this.brandNames = ProductCatalog.categories;
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> brandList = gson.fromJson(ranges, type);
            // Gson turns the stored JSON array of names into the spinner's brand list.
            this.brandNames = brandList.toArray(brandNames = new String[brandList.size()]);
        }

        if (rangesCompetitor.equals("N/A")) {
        } else {
            Map<String, List<String>> competitor = new Gson().fromJson(rangesCompetitor, new TypeToken<Map<String, List<String>>>() {
            }.getType());
        }

        // When no "skus" value is stored, each built-in category lists the built-in products.
        if (skus.equals("N/A")) {
            String[] defaultSkus = ProductCatalog.dipittProductNames;
            for (String category : ProductCatalog.categories)
                brandItems.put(category, new ArrayList<>(Arrays.asList(defaultSkus)));
        } else {
            Type map = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            // The stored map replaces brandItems entirely; its keys must match the spinner's brand
            // names for loadBrandItems to find them.
            this.brandItems = new Gson().fromJson(skus, map);
        }

        if (!codeMap.equals("N/A")) {
            Type map = new TypeToken<Map<String, String>>() {
            }.getType();
            // A stored code map replaces ProductCatalog.skuCodes, which decides the products
            // logOutOfStockItems checks.
            ProductCatalog.skuCodes = new Gson().fromJson(codeMap, map);
        }


        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.defaultEditor = this.defaultPrefs.edit();
        this.testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
        this.testEditor = this.testPrefs.edit();


        locationHelper = new LocationHelper(this);

        // Session values default to "N/A" when not stored; saveOrderLocally only replaces empty
        // values, so "N/A" reaches the record as it is.
        String userId = defaultPrefs.getString("uId", "N/A");
        String userCity = defaultPrefs.getString("city", "N/A");
        String selectedStore = defaultPrefs.getString("store", "N/A");
        String savedDistributorNumber = defaultPrefs.getString("distributorNumber", "N/A");
        userFullName = defaultPrefs.getString("name", "N/A");
        this.monthFormat = new SimpleDateFormat("MMMM");
        this.currentDate = new Date();
        this.currentMonth = String.valueOf(this.monthFormat.format(currentDate));
        this.currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // Each instance creates its own Volley queue, used for every server call on this screen.
        this.requestQueue = Volley.newRequestQueue(this);


        this.outOfStockDb = new TapalDatabaseHelper(this);
        this.outOfStockService = new ServerApi();
        this.itemEntries = new ArrayList();

        Intent intent = getIntent();

        // These extras may be absent and then are null until saveOrderLocally substitutes
        // placeholders.
        customerName = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phone");
        companyName = intent.getStringExtra("range");
        String total = intent.getStringExtra("conversion");

        this.userId = userId;
        this.city = userCity;
        this.storeName = selectedStore;
        this.distributorNumber = savedDistributorNumber;

        selectedItems = new ArrayList();
        brandSpinner = findViewById(R.id.brandSpinner);


        regularFont = Typeface.createFromAsset(this.getAssets(), "fonts/nexa_webfont.ttf");
        boldFont = Typeface.createFromAsset(this.getAssets(), "fonts/nexa_bold.ttf");

        headerLayout = findViewById(R.id.headerLayout);
        scrollView = findViewById(R.id.scrollView);
        checkboxGrid = findViewById(R.id.checkboxGrid);

        scrollView.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.INVISIBLE);
        checkboxGrid.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
        adapter.addAll(brandNames);
        // The placeholder is added after the brands, so it is the last entry in the adapter.
        adapter.add("Select Brand");
        brandSpinner.setAdapter(adapter);
        brandSpinner.setSelection((adapter.getCount()));
        brandSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                            ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                            // The placeholder added to the adapter and this literal are the same
                            // interned string, so picking the placeholder loads no products.
                            if (brandSpinner.getSelectedItem() != "Select Brand") {
                                selectedBrand = brandSpinner.getSelectedItem().toString();
                                // loadBrandItems rebuilds the grid, so switching brands drops
                                // counts entered for the previous brand that were not added yet.
                                loadBrandItems(brandSpinner.getSelectedItem().toString());
                                brandName = brandSpinner.getSelectedItem().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String userName = defaultPrefs.getString("name", "N/A");
                            String userId = defaultPrefs.getString("uId", "N/A");

                            outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        brandLabel = findViewById(R.id.brand);
        brandLabel.setVisibility(View.VISIBLE);
        brandLabel.setTypeface(boldFont);


        RelativeLayout sideBar = findViewById(R.id.sideBar);


        productListView = findViewById(R.id.listView);
        progressView = findViewById(R.id.progress_view);
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView textHeader = findViewById(R.id.textHeader);
        ImageView headerImage = findViewById(R.id.headerImage);
        TextView txtItem = findViewById(R.id.txtItem);
        emptyText = findViewById(R.id.txtEmpty);
        TextView range = findViewById(R.id.range);
        addItemButton = findViewById(R.id.addItem);
        submitButton = findViewById(R.id.submitBtn);
        dateView = findViewById(R.id.userName);
        phoneView = findViewById(R.id.phoneNo);
        headerRightImage = findViewById(R.id.headerRightImage);
        selectedItemView = findViewById(R.id.selected_item);
        selectedItemView.setTypeface(regularFont);
        proceedButton = findViewById(R.id.proceedNext);
        submitButton.setVisibility(View.GONE);
        progressView.setVisibility(View.INVISIBLE);
        submitButton.setTypeface(boldFont);
        dateView.setTypeface(regularFont);
        phoneView.setTypeface(regularFont);
        addItemButton.setVisibility(View.INVISIBLE);


        // Same Locale.US MEDIUM format as the saved record, used here only to build the date
        // label.
        String timeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());


        // Locale.US gives text shaped "MMM d, yyyy h:mm:ss a" whatever the device language, so
        // token 2 is the year. The label then becomes everything before the year followed by that
        // token.
        String yearPart = timeStamp.split(" ")[2];
        String dateText = timeStamp.split(currentYear)[0].concat(yearPart);

        // The label keeps the date and drops the time, giving text shaped "MMM d, yyyy".
        this.dateView.setText(Html.fromHtml("<b>Date: </b>" + dateText));
        phoneView.setText(Html.fromHtml("<b>Recording Out of Stock </b>"));
    }

    /**
     * Empties the shared ProductCatalog.orderItems and stockLoaded so the next record starts
     * empty, then returns to CustomerScreen with CLEAR_TOP and finishes.
     */
    public void resetAndGoToCustomer() {
        ProductCatalog.orderItems.clear();
        ProductCatalog.orderItems = null;
        ProductCatalog.orderItems = new ArrayList();
        stockLoaded = false;
        Intent intent = new Intent(this, CustomerScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the grid for the given product names. A product is left out when it is already
     * recorded as currently out of stock for this store or is already in selectedItems.
     */
    public void showBrandProducts(String[] itemList) {

        scrollView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        checkboxGrid.setVisibility(View.VISIBLE);
        addItemButton.setVisibility(View.VISIBLE);
        checkboxGrid = findViewById(R.id.checkboxGrid);
        checkboxGrid.removeAllViews();

        this.layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < itemList.length; i++) {
            // The stored list is read once per product name; a product logged by an earlier save
            // of this store is not offered again.
            ArrayList<String> currentlyOOSProducts = outOfStockDb.getCurrentlyOOSProducts(this.storeName);
            if (!currentlyOOSProducts.contains(itemList[i])) {
                View row = layoutInflater.inflate(R.layout.prod_row, null);
                row.setBackgroundColor(Color.parseColor("#EAFFFFFF"));
                Button minusButton = row.findViewById(R.id.btn_minus);
                priceView = row.findViewById(R.id.editPrice);
                skuLabel = row.findViewById(R.id.skuLabel);

                // Skip products that were already added to the list
                boolean isNewItem = true;
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (itemList[i].equals(selectedItems.get(j).getSenderName())) {
                        isNewItem = false;
                        break;
                    }
                }

                if (isNewItem) {
                    skuLabel.setTypeface(boldFont);
                    checkboxGrid.addView(row);
                    skuLabel.setText(itemList[i]);

                    // Names containing "(Unavailable" get only a working minus button; other rows
                    // also raise their count when the product label is tapped.
                    boolean isOOS = itemList[i].contains("(Unavailable");
                    skuLabel.setTag(itemList);


                    // The index is the row's position in the grid; it stays valid because the grid
                    // was emptied above and rows are only appended in this loop.
                    final int index = checkboxGrid.getChildCount() - 1;
                    int indexminus = checkboxGrid.getChildCount() - 1;

                    try {
                        if (isOOS) {

                            int index2 = checkboxGrid.getChildCount() - 1;
                            Button minus = checkboxGrid.getChildAt(checkboxGrid.getChildCount() - 1).findViewById(R.id.btn_minus);

                            minus.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (isEditable) {
                                        // Minus lowers the count by one and disables itself at
                                        // zero. Example: text "0" gives -1, so minus is disabled
                                        // and the text is reset to defaultCount, 0.
                                        TextView textField = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                        int count = Integer.parseInt(textField.getText().toString()) - 1;


                                        if (count == 0 || count <= 0) {
                                            Button minus = checkboxGrid.getChildAt(index2).findViewById(R.id.btn_minus);
                                            minus.setEnabled(false);
                                        }


                                        if (count >= 0) {
                                            countView = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                            Integer tempDefault = defaultCount;
                                            countView.setText(String.valueOf(count));

                                        } else {


                                            countView = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                            Integer tempDefault = defaultCount;
                                            countView.setText(Integer.toString(tempDefault));


                                        }
                                    }

                                }
                            });
                        } else {
                            checkboxGrid.getChildAt(checkboxGrid.getChildCount() - 1).findViewById(R.id.skuLabel)
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (isEditable) {

                                                TextView textField = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                                // Tapping the label adds one and re-enables minus;
                                                // the text is written only when the result is at
                                                // most 1. Example: text "1" gives 2 and nothing
                                                // changes, so the row reads 0 or 1.
                                                int count = Integer.parseInt(textField.getText().toString()) + 1;
                                                Button minus = checkboxGrid.getChildAt(indexminus).findViewById(R.id.btn_minus);
                                                minus.setEnabled(true);

                                                countView = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                                Integer tempDefault = defaultCount;


                                                // The count never goes above 1
                                                if (count > 1) {

                                                } else {
                                                    countView.setText(String.valueOf(count));
                                                }


                                            }

                                        }
                                    });


                            int index2 = checkboxGrid.getChildCount() - 1;
                            Button minus = checkboxGrid.getChildAt(checkboxGrid.getChildCount() - 1).findViewById(R.id.btn_minus);

                            minus.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (isEditable) {
                                        TextView textField = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                        int count = Integer.parseInt(textField.getText().toString()) - 1;


                                        if (count == 0 || count <= 0) {
                                            Button minus = checkboxGrid.getChildAt(index2).findViewById(R.id.btn_minus);
                                            minus.setEnabled(false);
                                        }


                                        if (count >= 0) {
                                            countView = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                            Integer tempDefault = defaultCount;
                                            countView.setText(String.valueOf(count));

                                        } else {


                                            countView = checkboxGrid.getChildAt(index).findViewById(R.id.editPrice);
                                            Integer tempDefault = defaultCount;
                                            countView.setText(Integer.toString(tempDefault));


                                        }
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String userName = defaultPrefs.getString("name", "N/A");
                        String userId = defaultPrefs.getString("uId", "N/A");

                        outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                    }
                }
            }
        }
    }

    /**
     * Shown when a save finds no location fix. "Settings" opens the system location settings;
     * "Cancel" stops the progress view and re-enables submit.
     */
    public void showGpsDialog() {
        AlertDialog.Builder gpsDialog = new AlertDialog.Builder(this);
        gpsDialog.setTitle("GPS is settings");
        gpsDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");
        gpsDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        gpsDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        submitButton.setEnabled(true);
                    }
                });
        gpsDialog.show();
    }

    /**
     * Rebuilds the brand spinner the same way initScreen does, back on the placeholder; it runs
     * when the user chooses to add more items.
     */
    public void setupBrandSpinner() {
        BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
        adapter.addAll(brandNames);
        adapter.add("Select Brand");
        brandSpinner.setAdapter(adapter);
        brandSpinner.setSelection((adapter.getCount()));
        brandSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                            ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                            if (brandSpinner.getSelectedItem() != "Select Brand") {
                                selectedBrand = brandSpinner.getSelectedItem().toString();
                                loadBrandItems(brandSpinner.getSelectedItem().toString());
                                brandName = brandSpinner.getSelectedItem().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            String userName = defaultPrefs.getString("name", "N/A");
                            String userId = defaultPrefs.getString("uId", "N/A");

                            outOfStockService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

    }

    /**
     * Back starts CustomerScreen and finishes this screen without saving; the proceed button also
     * calls this.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CustomerScreen.class));
        finish();
    }

    /**
     * Sets up the screen, but first checks the stored service flag: "service" sends the user to
     * LoginScreen, clears the check-out preferences and finishes the task's activities. finish
     * does not end this method, so initScreen and the listener setup still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_of_stock);
        this.getSupportActionBar().hide();

        sessionManager = PreferenceManager2.getInstance(this);
        // The check-out alarm is scheduled through PreferenceManager2 on every creation.
        sessionManager.scheduleCheckoutAlarm(this);


        serviceStatus = sessionManager.checkOutPrefs.getString("service", "N/A");

        // Created here because buildAndSubmitOrder clears and fills this map and never creates it.
        itemsByCategory = new HashMap<>();

        if (serviceStatus.equals("service")) {
            Intent i = new Intent(OutOfStockAddItemScreenMob.this, LoginScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            sessionManager.checkOutEditor.clear();
            sessionManager.checkOutEditor.commit();
            sessionManager.checkOutEditor.apply();


            finish();
            this.finishAffinity();
        }

        if (getIntent().getBooleanExtra("checkIn", false))
            checkedIn = true;
        initScreen();

        // The proceed button is shown only when the intent carried "checkIn" as true.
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
        // The header image is hidden, but its click still opens the popup menu whenever it becomes
        // visible.
        headerRightImage.setVisibility(View.INVISIBLE);
        headerRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);

            }
        });


        // Add disables itself, waits 2 s with the progress view running, then copies rows with a
        // nonzero count into selectedItems and asks whether to add more.
        addItemButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                addItemButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();


                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addItemButton.setEnabled(false);
                        hasSelection = false;

                        addItemsFromGrid();
                        progressView.setVisibility(View.INVISIBLE);

                        progressView.stopAnimation();
                        if (hasSelection) {
                            // A new adapter over the whole of selectedItems replaces the previous
                            // one, so the list shows every item added so far.
                            productAdapter = new ItemListAdapter(OutOfStockAddItemScreenMob.this, selectedItems, false);
                            productListView.setAdapter(productAdapter);
                            checkboxGrid.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            addItemButton.setVisibility(View.VISIBLE);


                            Toast.makeText(OutOfStockAddItemScreenMob.this, "Added Item Succesfully ", Toast.LENGTH_SHORT).show();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    OutOfStockAddItemScreenMob.this);

                            alertDialogBuilder
                                    .setTitle("Do you want Add more Out Of Stock Items:");

                            alertDialogBuilder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // "Yes" enables add again, empties the grid and resets
                                            // the spinner so another brand can be picked.
                                            addItemButton.setEnabled(true);

                                            addItemButton.setVisibility(View.INVISIBLE);

                                            checkboxGrid.removeAllViews();
                                            setupBrandSpinner();

                                        }
                                    });

                            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "No" ends editing: counts freeze, the spinner is disabled
                                    // and hidden, and the list and submit button are shown.
                                    addItemButton.setVisibility(View.INVISIBLE);

                                    isEditable = false;
                                    brandLabel.setVisibility(View.INVISIBLE);
                                    selectedItemView.setVisibility(View.VISIBLE);

                                    brandSpinner.setVisibility(View.INVISIBLE);
                                    submitButton.setVisibility(View.VISIBLE);
                                    checkboxGrid.setVisibility(View.INVISIBLE);
                                    productListView.setVisibility(View.VISIBLE);

                                    isEnabledFlag = false;

                                    scrollView.setVisibility(View.INVISIBLE);
                                    brandSpinner.setEnabled(false);

                                    brandSpinner.setClickable(false);


                                }
                            });

                            alertDialogBuilder.setCancelable(false);


                            alertDialogBuilder.create().show();
                            // Submit stays hidden while the dialog is open; only the "No" answer
                            // shows it.
                            submitButton.setVisibility(View.INVISIBLE);

                            progressView.stopAnimation();

                        } else {
                            // No row had a nonzero count, so nothing was added and add is enabled
                            // again.
                            Toast.makeText(OutOfStockAddItemScreenMob.this, "Please enter count !",
                                    Toast.LENGTH_SHORT).show();
                            addItemButton.setEnabled(true);
                        }
                    }
                }, 2000);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building starts only when checkAndRequestPermissions reports the permissions in
                // place; otherwise the request result goes to onRequestPermissionsResult, which
                // does not submit, so the user taps submit again.
                if (OutOfStockAddItemScreenMob.this.sessionManager.checkAndRequestPermissions(OutOfStockAddItemScreenMob.this)) {
                    buildAndSubmitOrder();
                }
            }
        });

    }

    /**
     * Handles only request code 1: checks five permissions and, when some are denied, either
     * explains and asks again or tells the user to enable them in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1: {

                // Each permission starts as granted, so one missing from the returned arrays
                // counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

                    ) {
                        Log.d("Login", "sms & location services permission granted");
                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");
                        // Explain and ask again while a rationale may still be shown
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        ) {

                            sessionManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {

                                        // The positive button of the explanation dialog repeats
                                        // the permission request.
                                        sessionManager.checkAndRequestPermissions(OutOfStockAddItemScreenMob.this);

                                    }
                                }
                            }, OutOfStockAddItemScreenMob.this);
                        }
                        // Permissions denied with "never ask again" checked
                        else {
                            Toast.makeText(OutOfStockAddItemScreenMob.this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();

                        }

                    }
                }
            }
            break;
        }
    }


    /**
     * Repeats the service-flag check from onCreate, so a flag set while this screen was in the
     * background sends the user to the login screen on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sessionManager = PreferenceManager2.getInstance(this);
        serviceStatus = sessionManager.checkOutPrefs.getString("service", "N/A");


        if (serviceStatus.equals("service")) {
            Intent i = new Intent(OutOfStockAddItemScreenMob.this, LoginScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            sessionManager.checkOutEditor.clear();
            sessionManager.checkOutEditor.commit();
            sessionManager.checkOutEditor.apply();

            finish();
            this.finishAffinity();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Opens the header options menu; menuListener handles its items and starts checkout for the
     * logout item.
     */
    public void showPopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);


        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.option_menu2, popup.getMenu());


        popup.show();

        popup.setOnMenuItemClickListener(menuListener);
    }

}
