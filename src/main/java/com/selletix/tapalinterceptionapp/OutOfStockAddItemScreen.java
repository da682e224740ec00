/*
 * Records which products a store is out of stock on, keeps the record on the device, and offers a
 * checkout that ends the session. Picking a brand in the spinner builds one row per SKU of that
 * brand that is not yet marked out of stock for the store, each with a 0-to-1 picker. The add
 * button turns marked rows into cart items and shows them in the list. Submitting flattens the
 * cart into "brand, sku, Count-N" lines and groups them by brand into an order JSON. saveOrder
 * then writes that JSON with user, store, customer, time and location as one out_of_stock entry,
 * and logOutOfStock marks each matched SKU as currently out of stock. The cart, the pending lines
 * and the brand-to-JSON map are shared fields, so a submit needs the add button to have filled
 * cartItems first.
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

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;
import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The whole flow lives in this activity's fields. initViews copies intent extras and preferences
 * into them, and the cart, pending lines and per-brand JSON stay here between the add tap and the
 * submit tap.
 */
public class OutOfStockAddItemScreen extends AppCompatActivity {

    /**
     * Used once in initViews: currentMonth gets the full month name in the device's default
     * locale, and both month and year go into the saved out_of_stock line.
     */
    DateFormat monthFormat;
    Date currentDate;
    /**
     * rangeName comes from the "range" intent extra and is sent as CompanyName. distributorNumber
     * comes from the "distributorNumber" pref and is only checked for a warning in saveOrder.
     */
    String currentMonth, currentYear, rangeName,distributorNumber;
    /**
     * checkboxGrid holds one inflated row per listed SKU, and collectCounts walks its children, so
     * it must only contain rows built by showItemRows. headerLayout holds the single column
     * header.
     */
    LinearLayout headerLayout, checkboxGrid;
    RelativeLayout sideBarLayout, toolbarLayout;
    ListView itemListView;
    /**
     * addItemButton and submitButton are disabled during submit and checkout work and re-enabled
     * on the failure paths. After showItemRows, incrementButton and decrementButton point at the
     * last row built.
     */
    Button addItemButton, submitButton, incrementButton, decrementButton, proceedButton;
    /**
     * Items collected across every brand choice; each add tap appends to it. In this screen's code
     * it is only cleared in goToCustomerScreen.
     */
    ArrayList<InterceptedItem> cartItems;
    /**
     * defaultPrefs holds the session values read here (uId, name, city, store, distributorNumber,
     * RestockMsgTime). testPrefs is the "test" file, where a successful checkout sets "check" to
     * true.
     */
    private SharedPreferences defaultPrefs, testPrefs;
    private SharedPreferences.Editor defaultPrefsEditor, testPrefsEditor;
    Spinner brandSpinner;
    Typeface regularFont, boldFont;
    /**
     * The brand currently shown in the rows; collectCounts stamps it on each item it adds, and it
     * is updated at the same moment the rows are rebuilt.
     */
    String selectedBrand = "";
    String lastBrand;
    String userId, userCity, storeName, customerName, customerPhone;
    /**
     * Maps each brand to its SKU names. It is replaced as a whole from the "skus" pref, and
     * showBrandItems looks up the spinner's brand in it.
     */
    Map<String, List<String>> brandSkuMap = new HashMap<String, List<String>>();
    /**
     * The spinner's brand entries, taken from the "ranges" pref or from ProductCatalog.categories.
     */
    private String[] brandNames;
    /**
     * skuLabelView is reassigned for each row, both while building rows and while reading them.
     * sachetView, spView and dpView belong to the inflated column header.
     */
    TextView phoneNoView, userNameView, itemText, displayView, headerText, rangeView, emptyText, skuLabelView, sachetView, spView, dpView;
    /**
     * Sends logout, checkout and error reports; logout and checkout results are read back later
     * through its getters.
     */
    ServerApi apiClient;
    /**
     * Local database holding out_of_stock entries and, per store, the SKUs currently marked out of
     * stock.
     */
    TapalDatabaseHelper orderStore;
    String userFullName, serviceName;
    RequestQueue requestQueue;
    ImageView headerImageView, headerRightImage;
    LocationHelper locationHelper;
    ScrollView scrollView;
    /**
     * One "brand, sku, Count-N" string per cart item, rebuilt by loadPendingItems.
     */
    ArrayList<String> pendingItems;
    /**
     * Set to true once submitItems has built pendingItems for the current attempt.
     * showSubmitDialog and goToCustomerScreen set it back to false so the next submit reads the
     * cart again.
     */
    boolean itemsLoaded = false;
    InterceptedItem currentItem;
    LayoutInflater layoutInflater, rowInflater;
    /**
     * Taken from the "checkIn" intent extra; when true, onCreate shows the proceed button.
     */
    Boolean checkedIn = false;
    /**
     * Shown while a submit or checkout is running.
     */
    CircularProgressView progressView;
    /**
     * A new adapter over the same cartItems list is created on each successful add tap.
     */
    ItemListAdapter cartAdapter;
    /**
     * Singleton that supplies itemPrefs, checkOutPrefs, timeEditor and the network and permission
     * checks.
     */
    PreferenceManager2 sessionHelper;
    /**
     * Maps each brand to a JSONArray of {"ItemName","count"} objects. It is created in onCreate
     * and emptied at the start of every submitItems.
     */
    Map<String, JSONArray> productJsonMap;

    /**
     * Posts checkout and location for the user. On success it clears the session and goes to
     * LoginScreen. Needs both a network and a location fix; without a fix the settings alert is
     * shown and the controls are given back.
     */
    private void sendRestockRequest() {
        try {
            Toast.makeText(this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();

            // Default-locale date and time, sent with the logout request.
            String timeStamp = DateFormat.getDateTimeInstance().format(new Date());
            // The spinner shows at once; every failure branch below hides it and re-enables the
            // three controls that showCheckoutDialog disabled.
            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);
            if (sessionHelper.isNetworkAvailable()) {
                if (locationHelper.getLocation() != null) {

                    // Both requests go out on the same queue. Their outcomes are not handled
                    // through callbacks here but read back by polling getLogoutStatus and
                    // getCheckoutResponse.
                    apiClient.logout(userId, timeStamp, requestQueue);
                    apiClient.checkOut(userId, String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), requestQueue);
                    // The Handler binds to the calling thread's looper, which is the UI thread
                    // when this runs from the dialog button, so the runnable can change views.
                    Handler handler = new Handler();

                    // Responses are read every 5000 ms until both have arrived.
                    final long timeOut = 5000;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A null from either getter means that answer is still pending. The
                            // runnable re-posts itself and returns, so the checks below run only
                            // once both values are non-null.
                            String logoutStatus = apiClient.getLogoutStatus();
                            String checkoutResponse = apiClient.getCheckoutResponse();
                            if (logoutStatus == null || checkoutResponse == null) {
                                handler.postDelayed(this, timeOut);
                                return;
                            }

                            Log.d("Responsereq", "----" + logoutStatus);

                            // Both calls must have answered; only the logout status is
                            // compared with "Error".
                            if (logoutStatus != null && checkoutResponse != null && !logoutStatus.equals("Error")) {
                                // The RestockMsgTime extra is read into the intent here, before
                                // defaultPrefsEditor.clear() below removes it.
                                Intent intent = new Intent(OutOfStockAddItemScreen.this, LoginScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("RestockMsgTime", defaultPrefs.getString("RestockMsgTime", "N/A"));
                                startActivity(intent);
                                // Clearing the default prefs removes uId, name, store and the
                                // other session values, so this branch ends the user's session as
                                // well as the screen.
                                defaultPrefsEditor.clear();
                                defaultPrefsEditor.commit();
                                defaultPrefsEditor.apply();
                                testPrefsEditor.putBoolean("check", true);
                                testPrefsEditor.commit();
                                testPrefsEditor.apply();
                                finish();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                            } else {
                                // Reached when the logout status equals "Error". The controls are
                                // re-enabled so the user can try checkout again.
                                Toast.makeText(OutOfStockAddItemScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                headerRightImage.setEnabled(true);
                                submitButton.setEnabled(true);
                                addItemButton.setEnabled(true);
                            }
                        }
                    }, timeOut);
                } else {
                    // Without a location fix no request is sent; LocationHelper shows its settings
                    // prompt instead.
                    locationHelper.showSettingsAlert();
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    headerRightImage.setEnabled(true);
                    submitButton.setEnabled(true);
                    addItemButton.setEnabled(true);
                }
            } else {
                // Without a network nothing is sent and the UI is restored straight away.
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
            }
        } catch (Exception e) {
            // Any failure is logged and its stack trace is sent through pushError, with name
            // and uId read from the default prefs ("N/A" if absent).
            e.printStackTrace();
            Log.d("Message---", e.getMessage());
            String uName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            String errorString = Log.getStackTraceString(e);
            apiClient.pushError(errorString, uId, uName, requestQueue);
        }
    }

    //The pop menu to checkout
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the logout item starts checkout; any other id returns false, so the click is
            // not consumed here.
            switch (item.getItemId()) {
                case R.id.logout:
                    showCheckoutDialog("Do you want to checkout ?");
                    return true;

                default:
            }
            return false;
        }
    };

    //Restock request confirm dialog
    private void showCheckoutDialog(String msg) {
        // The dialog cannot be cancelled by back or by an outside touch, so the Yes or No handler
        // always decides the controls' enabled state.
        new AlertDialog.Builder(this)
                .setTitle("Alert:")
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Disabling before the request blocks a second checkout tap while the
                        // responses are being polled; sendRestockRequest turns them back on if
                        // checkout fails.
                        headerRightImage.setEnabled(false);
                        submitButton.setEnabled(false);
                        addItemButton.setEnabled(false);
                        sendRestockRequest();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        headerRightImage.setEnabled(true);
                        submitButton.setEnabled(true);
                        addItemButton.setEnabled(true);
                    }
                })
                .setCancelable(false)
                .show();
    }

    //Records the SKUs contained in the order as currently out of stock for the store, with the current date
    private void logOutOfStock(String orderString, String storename) {

        // Only the keys are used: they are the SKU names looked for in the order. initViews may
        // have replaced this map from the "codeMap" pref.
        Map<String, String> skuDurations = ProductCatalog.skuCodes;
        // Medium date with long time in the US locale; this text is stored as the date each SKU
        // was first marked out of stock.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.US);
        String date = df.format(new Date());

        // Matching is against the whole "ItemName" values of the order JSON, so a key does not
        // match when it only appears inside a longer name.
        for (Map.Entry<String, String> entry : skuDurations.entrySet()) {

            //If the transaction includes this SKU
            if (orderString.contains("\"ItemName\":\"" + entry.getKey() + "\"")) {

                Log.d("OutOfStockAddItemScreen", "currentlyOOSString: inserting product name : ["+entry.getKey()+"] in CURRENTLY OOS");

                // The store's list is read again for each matched key, so one SKU is inserted at
                // most once. Example: an order containing {"ItemName":"X"} with X in the map and
                // not yet listed for the store inserts X, and showItemRows then leaves X out for
                // that store.
                List<String> currentlyOOSArray = orderStore.getCurrentlyOOSProducts(storename);
                //If this product is not already OOS, add to the list of OOS products and note date
                if(!currentlyOOSArray.contains(entry.getKey()))
                    orderStore.insertCurrentlyOOS(storename,entry.getKey(),date);
            }
        }

    }

    /**
     * Example: cart lines "B1, A, Count-1", "B1, C, Count-1" and "B2, D, Count-1" give
     * {"CompanyName":rangeName,"items":[{"itemList":[{"ItemName":"A","count":"1"},{"ItemName":"C","count":"1"}],"productCategory":"B1"},{"itemList":[{"ItemName":"D","count":"1"}],"productCategory":"B2"}]}.
     * The order of the categories follows the HashMap, not the cart.
     */
    private void submitItems() {
        // Every exit from this method either re-enables submit or leaves the screen through
        // saveOrder.
        submitButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        JSONObject jsonObject = new JSONObject();

        // pendingItems is rebuilt from cartItems only when it has not been built for this attempt;
        // the flag set next marks it as current.
        if (!itemsLoaded)
            loadPendingItems();

        itemsLoaded = true;
        // Each attempt groups the items afresh, so a retried submit does not list them twice.
        productJsonMap.clear();

        // With an empty cart nothing is saved: a prompt and the empty text are shown and the
        // controls are restored.
        if (pendingItems.size() != 0) {
            try {
                JSONObject typeCountObject = new JSONObject();
                JSONArray workItemssJsonArray = new JSONArray();

                for (int i = 0; i < pendingItems.size(); i++) {
                    if (pendingItems.size() != 0) {
                        try {
                            String entryLine = pendingItems.get(i);
                            String brand = entryLine.split(", ")[0];
                            String sku = entryLine.split(", ")[1];
                            // The line was joined with ", " by loadPendingItems. For "B1, A,
                            // Count-1", brand is "B1" and sku is "A". Removing "B1," and then "A,"
                            // leaves "  Count-1", which holds no comma, so the split below yields
                            // one value.
                            String itemCount = pendingItems.get(i).replaceFirst(Pattern.quote(brand + ","), "").replaceFirst(Pattern.quote(sku + ","), "");

                            // If more than one value remains after the split, that item's object
                            // stays empty; the text replacements after the loop then drop it.
                            List<String> itemCountValues = Arrays.asList(itemCount.split(","));
                            // The first line of a brand starts that brand's array; later lines of
                            // the same brand append to it in the else branch.
                            if (!productJsonMap.containsKey(brand)) {

                                JSONArray newProductArr = new JSONArray();
                                JSONArray productArr = new JSONArray();
                                JSONObject itemDet = new JSONObject();

                                if (itemCountValues.size() == 1) {
                                    // Splitting "  Count-1" on "-" gives the label "Count" once
                                    // spaces are stripped, and the value "1"; only the value is
                                    // used, stored as the string "count".
                                    String countLabel = itemCountValues.get(0).split("-")[0].replace(" ", "");
                                    String countValue = itemCountValues.get(0).split("-")[1];
                                    typeCountObject.put("type", brand);
                                    typeCountObject.put("count", countValue);
                                    productArr.put(typeCountObject);
                                    itemDet.put("ItemName", sku);
                                    itemDet.put("count", countValue);

                                }
                                newProductArr.put(itemDet);
                                productJsonMap.put(brand, newProductArr);
                            } else {
                                JSONArray array = productJsonMap.get(brand);
                                JSONArray productArr = new JSONArray();
                                JSONObject itemDetail = new JSONObject();

                                if (itemCountValues.size() == 1) {
                                    String countLabel = itemCountValues.get(0).split("-")[0].replace(" ", "");
                                    String countValue = itemCountValues.get(0).split("-")[1];
                                    typeCountObject.put("type", brand);
                                    typeCountObject.put("count", countValue);
                                    productArr.put(typeCountObject);
                                    itemDetail.put("ItemName", sku);
                                    itemDetail.put("count", countValue);
                                }
                                array.put(itemDetail);
                                productJsonMap.put(brand, array);
                            }

                        } catch (Exception e) {
                            // A line that fails to parse is reported through pushError and
                            // skipped, while the remaining lines are still grouped.
                            String uName = defaultPrefs.getString("name", "N/A");
                            String uId = defaultPrefs.getString("uId", "N/A");
                            String errorString = Log.getStackTraceString(e);
                            apiClient.pushError(errorString, uId, uName, requestQueue);
                        }
                    }
                }

                // One category object per brand key, holding that brand's item array.
                for (Map.Entry<String, JSONArray> item : productJsonMap.entrySet()) {

                    JSONObject categoryObject = new JSONObject();
                    categoryObject.put("itemList", item.getValue());
                    categoryObject.put("productCategory", item.getKey());
                    workItemssJsonArray.put(categoryObject);
                }

                // A round trip through text drops empty objects. For example,
                // [{},{"ItemName":"A","count":"1"}] loses its "{}," part. A lone [{}] matches
                // neither pattern and stays.
                String mainJsonString = workItemssJsonArray.toString();
                mainJsonString = mainJsonString.replace("{},", "");
                mainJsonString = mainJsonString.replace(",{}", "");

                workItemssJsonArray = new JSONArray(mainJsonString);
                // The company is the "range" extra the screen was opened with.
                jsonObject.put("CompanyName", rangeName);
                jsonObject.put("items", workItemssJsonArray);

            } catch (
                    Exception e) {
                // A failure while building the whole JSON stops here: it is reported, the controls
                // are restored, and the method returns before saveOrder.
                e.printStackTrace();
                Log.d("replace3", "----" + e.getMessage());
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
                String uName = defaultPrefs.getString("name", "N/A");
                String uId = defaultPrefs.getString("uId", "N/A");
                String errorString = Log.getStackTraceString(e);
                apiClient.pushError(errorString, uId, uName, requestQueue);
                return;
            }
            // Runs only when building did not stop in the catch above.
            saveOrder(jsonObject.toString());
        } else {
            Toast.makeText(this, "Please add item to your list", Toast.LENGTH_SHORT).show();
            emptyText.setVisibility(View.VISIBLE);
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
        }
    }

    //Submit dialog, submit order when clicked
    private void showSubmitDialog(String msg) {

        new AlertDialog.Builder(this)
                .setTitle("Alert:")
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unlike checkout, Yes keeps the add button enabled. The header image and
                        // submit are blocked until submitItems or saveOrder restores submit.
                        headerRightImage.setEnabled(false);
                        submitButton.setEnabled(false);
                        addItemButton.setEnabled(true);
                        // Reset so submitItems reads cartItems again on this
                        // attempt.
                        itemsLoaded = false;
                        Log.d("OutOfStockAddItemScreen", "onClick: Submit True");
                        // submitItems runs only when checkAndRequestPermissions returns true;
                        // otherwise this tap submits nothing.
                        if (sessionHelper.checkAndRequestPermissions(OutOfStockAddItemScreen.this)) {
                            submitItems();
                        }
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        headerRightImage.setEnabled(true);
                        submitButton.setEnabled(true);
                        addItemButton.setEnabled(true);
                    }
                })
                .setCancelable(false)
                .show();
    }

    //Saves the out of stock record locally as a comma separated line
    public void saveOrder(String subVal) {
        // Submit stays disabled while saving; the no-location branch and the exception handler
        // turn it back on.
        submitButton.setEnabled(false);

        try {
            // This medium date and time in the US locale becomes both the line's date-time field
            // and the "dateTime" pref.
            String currentDateandTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
            String lat, lng;

            // Saving needs a location fix. Without one nothing is written and the GPS dialog is
            // shown.
            if (locationHelper.getLocation() != null) {
                lat = String.valueOf(locationHelper.getLatitude());
                lng = String.valueOf(locationHelper.getLongitude());

                // Blank values are swapped for fixed markers so that no field of the line is
                // empty. For example, a null customer phone from the intent is stored as
                // "emptyPhone". The user, store, customer and month fields are overwritten in
                // place.
                String latitude = TextUtils.isEmpty(lat) ? "emptyLoc" : lat;
                String longtitude = TextUtils.isEmpty(lng) ? "emptyLog" : lng;
                userId = TextUtils.isEmpty(userId) ? "emptyId" : userId;
                userCity = TextUtils.isEmpty(userCity) ? "emptyCity" : userCity;
                storeName = TextUtils.isEmpty(storeName) ? "emptyStore" : storeName;
                customerName = TextUtils.isEmpty(customerName) ? "emptyName" : customerName;
                customerPhone = TextUtils.isEmpty(customerPhone) ? "emptyPhone" : customerPhone;
                subVal = TextUtils.isEmpty(subVal) ? "emptyJson" : subVal;
                currentMonth = TextUtils.isEmpty(currentMonth) ? "emptyMonth" : currentMonth;

                // Fields in order: userId, city, store, customer name, user full name, customer
                // phone, order JSON, date-time, month, year, the literal out_of_stock, latitude
                // and longitude, joined with ", ".
                String deliveryTxn = userId + ", " + userCity + ", " + storeName + ", " + customerName + ", " + userFullName + ", " + customerPhone
                        + ", " + subVal + ", " + currentDateandTime + ", " + currentMonth + ", " + currentYear + ", out_of_stock, " + latitude + ", " + longtitude;

                Date date = new Date();
                System.out.println("Current time => " + date);

                // "time" uses the 12-hour "hh:mm a" pattern and "date" uses "dd-MMM-yyyy", both in
                // the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String currentDateTimeString = sdf.format(date);

                sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = sdf.format(date);

                System.out.println("currentDateTimeString => " + currentDateTimeString);
                System.out.println("formattedDate => " + formattedDate);

                // These three prefs hold the time of the last saved out-of-stock record.
                sessionHelper.timeEditor.putString("time", currentDateTimeString);
                sessionHelper.timeEditor.putString("date", formattedDate);
                sessionHelper.timeEditor.putString("dateTime", currentDateandTime);
                sessionHelper.timeEditor.commit();
                sessionHelper.timeEditor.apply();

                // The entry is written before the distributor check and the out-of-stock marking,
                // so a failure in those later steps does not lose it.
                orderStore.insertOutOfStock(deliveryTxn);

                try {
                    Log.d("OutOfStockAddItemScreen", "CheckConditions: mobileNumber : [" + distributorNumber + "]");

                    // Only a blank number or one of the placeholder texts triggers the warning
                    // toast; saving continues in either case.
                    if (TextUtils.isEmpty(distributorNumber) || distributorNumber.equals("") || distributorNumber.equals(null) || distributorNumber.equals("null") || distributorNumber.equals("N/A")) {
                        //inform that number is invalid
                        Toast.makeText(this, "Distributor Number invalid", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e("SMS", "Error [" + Arrays.toString(ex.getStackTrace()) + "]");
                    String uName = defaultPrefs.getString("name", "N/A");
                    String uId = defaultPrefs.getString("uId", "N/A");
                    String errorString = Log.getStackTraceString(ex);
                    apiClient.pushError(errorString, uId, uName, requestQueue);
                }

                //OutOfStock
                logOutOfStock(subVal, storeName);
                // logOutOfStock, called just above, receives storeName after the placeholder step,
                // so a blank store is marked as "emptyStore". Afterwards the pending count is
                // re-read from the database under the out_of_stock key.
                ProductCatalog.pendingOutOfStockCount = orderStore.getEntryCount("out_of_stock");
                Toast.makeText(this, "Order is saved successfull. Please connect to internet to saved on server!", Toast.LENGTH_SHORT).show();
                // Leaving clears cartItems and finishes this screen.
                goToCustomerScreen();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
            } else {
                // Cancel in the GPS dialog hides the progress and re-enables submit a second time;
                // Settings leaves them as set here.
                showGpsDialog();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception", "---" + e.getMessage());
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
            String uName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            String errorString = Log.getStackTraceString(e);
            apiClient.pushError(errorString, uId, uName, requestQueue);
        }
    }

    //Displays the item list of the selected brand
    public void showBrandItems(String sel) {
        // Gson builds List values as ArrayList, and the built-in defaults are ArrayList too, so
        // the cast holds. A brand missing from brandSkuMap gives null, and the spinner listener's
        // catch reports the resulting exception.
        ArrayList<String> tempItemList = (ArrayList<String>) brandSkuMap.get(sel);
        String[] brandItems = tempItemList.toArray(new String[tempItemList.size()]);
        showItemRows(brandItems);
    }

    //Loads the saved items into local list
    public void loadPendingItems() {
        // Clearing first means repeated calls do not duplicate lines. Example: an item with
        // tracking number "B1", sender name "A" and reference "Count-1" becomes "B1, A, Count-1".
        pendingItems.clear();

        for (int i = 0; i < cartItems.size(); i++) {
            String brand = cartItems.get(i).getTrackingNumber();
            String sku = cartItems.get(i).getSenderName();
            String itemCount = cartItems.get(i).getReferenceNumber();
            pendingItems.add(brand + ", " + sku + ", " + itemCount);
        }
    }

    //when items are added
    public void collectCounts() {

        //Collects the entered value and stores it into list
        for (int i = 0; i < checkboxGrid.getChildCount(); i++) {

            // Rows are read in display order. Only endPicker is visible to the user, so its value
            // is the count.
            View currentItemRow = checkboxGrid.getChildAt(i);

            NumberPicker startPicker =
                    currentItemRow.findViewById(R.id.number_picker_custom);
            NumberPicker endPicker =
                    currentItemRow.findViewById(R.id.number_picker_custom1);
            NumberPicker packQtyPicker =
                    currentItemRow.findViewById(R.id.number_picker_custom2);
            skuLabelView = currentItemRow.findViewById(R.id.skuLabel);

            currentItem = new InterceptedItem();

            // The pickers run from 0 to 1, so a row adds an item only when it is set to 1. That
            // item carries selectedBrand, the SKU label and "Count-1", with pages set to 1.
            if (endPicker.getValue() != 0) {
                String countSub = skuLabelView.getText().toString() + ", Count, " + endPicker.getValue();
                currentItem.setTrackingNumber(selectedBrand);
                currentItem.setSenderName(skuLabelView.getText().toString());
                currentItem.setReferenceNumber("Count-" + endPicker.getValue());
                currentItem.setPages(endPicker.getValue());
                cartItems.add(currentItem);
            }
        }
    }

    public void initViews() {

        // Publishes this screen as the current activity in ProductCatalog.
        ProductCatalog.currentActivity = this;

        sessionHelper = PreferenceManager2.getInstance(this);

        // All four item prefs default to "N/A", and each block below treats that as absent.
        String skuTitles = sessionHelper.itemPrefs.getString("skus", "N/A");
        String rangeTitles = sessionHelper.itemPrefs.getString("ranges", "N/A"); //our brands
        String rangeTitlesCompetitors = sessionHelper.itemPrefs.getString("rangesCompetitor", "N/A");
        String skuCodes = sessionHelper.itemPrefs.getString("codeMap", "N/A");

        brandNames = new String[0];

        if(rangeTitles.equals("N/A"))
            brandNames = ProductCatalog.categories;
        else {

            // "ranges" holds a JSON array of brand names; ProductCatalog.categories is used
            // when it is absent.
            Gson gson = new Gson();

            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> objList = new ArrayList<String>();
            objList = gson.fromJson(rangeTitles, type);
            brandNames = objList.toArray(brandNames = new String[objList.size()]);
        }

        if(!rangeTitlesCompetitors.equals("N/A"))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,List<String>>>() {}.getType();
            Map<String,List<String>> competitorsArray;
            competitorsArray = gson.fromJson(rangeTitlesCompetitors,type);    //get the list of ranges from SharePrefs
        }

        // "skus" holds a JSON map from brand to SKU list. If it is absent, each built-in category
        // lists the built-in SKUs.
        if(skuTitles.equals("N/A")) {
            // The built-in fallback gives every category its own copy of the same SKU list.
            String[] defaultSkus = ProductCatalog.dipittProductNames;
            for (String category : ProductCatalog.categories)
                brandSkuMap.put(category, new ArrayList<>(Arrays.asList(defaultSkus)));
        } else{
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,List<String>>>(){}.getType();
            brandSkuMap = gson.fromJson(skuTitles,type);
        }

        // "codeMap" replaces ProductCatalog.skuCodes only when present; its keys are what
        // logOutOfStock searches for.
        if(!skuCodes.equals("N/A"))
        {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,String>>() {}.getType();
            ProductCatalog.skuCodes = gson.fromJson(skuCodes,type);    //get the list of skuDurations from sharedPrefs
        }


        // The default prefs supply the user values read below and are cleared again by a
        // successful checkout.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefsEditor = defaultPrefs.edit();

        testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
        testPrefsEditor = testPrefs.edit();
        locationHelper = new LocationHelper(this);

        // These locals shadow the fields and are copied into them further down; missing values
        // become "N/A", not blank.
        String userId = defaultPrefs.getString("uId", "N/A");
        String userCity = defaultPrefs.getString("city", "N/A");
        String userStore = defaultPrefs.getString("store", "N/A");
        distributorNumber = defaultPrefs.getString("distributorNumber", "N/A");

        userFullName = defaultPrefs.getString("name", "N/A");

        monthFormat = new SimpleDateFormat("MMMM");
        currentDate = new Date();
        currentMonth = String.valueOf(monthFormat.format(currentDate));
        currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // One Volley queue serves every ServerApi call made from this screen.
        requestQueue = Volley.newRequestQueue(this);

        orderStore = new TapalDatabaseHelper(this);
        apiClient = new ServerApi();

        pendingItems = new ArrayList<>();

        // The customer's name and phone come from the "name" and "phone" extras. When they are
        // missing they are null, and saveOrder stores them as "emptyName" and "emptyPhone".
        Intent courierInfo = getIntent();
        customerName = courierInfo.getStringExtra("name");
        customerPhone = courierInfo.getStringExtra("phone");
        rangeName = courierInfo.getStringExtra("range");
        String conversions = courierInfo.getStringExtra("conversion");

        this.userId = userId;
        this.userCity = userCity;
        this.storeName = userStore;
        this.distributorNumber = distributorNumber;

        // The cart starts empty each time the views are set up.
        cartItems = new ArrayList<>();

        brandSpinner = findViewById(R.id.brandSpinner);
        brandSpinner.bringToFront();
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
        headerLayout = findViewById(R.id.headerLayout);
        headerLayout.bringToFront();
        scrollView = findViewById(R.id.scrollView);
        scrollView.bringToFront();
        checkboxGrid = findViewById(R.id.checkboxGrid);
        checkboxGrid.bringToFront();
        // The brand content stays hidden until a brand is picked; showItemRows makes it visible.
        scrollView.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.INVISIBLE);
        checkboxGrid.setVisibility(View.INVISIBLE);
        layoutInflater = LayoutInflater.from(this);

        // "Select Brand" is added after the real brands and selected as the spinner's starting
        // prompt.
        BrandAdapter dataAdapter = new BrandAdapter(this, R.layout.custom_textview);
        dataAdapter.addAll(brandNames);
        dataAdapter.add("Select Brand");
        brandSpinner.setAdapter(dataAdapter);
        brandSpinner.setSelection(dataAdapter.getCount());

        // This listener is replaced by the identical one in setupBrandSpinner after each add.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

                // Selection styles the shown text. Any failure here, including a brand missing
                // from brandSkuMap, goes to pushError instead of stopping the screen.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) parent.getChildAt(0)).setTextSize(20);
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                    // Choosing the prompt text builds no rows; a real brand rebuilds the rows and
                    // sets selectedBrand.
                    if (brandSpinner.getSelectedItem() != "Select Brand") {
                        selectedBrand = brandSpinner.getSelectedItem().toString();
                        showBrandItems(brandSpinner.getSelectedItem().toString()); //If this  is selected brand
                        lastBrand = brandSpinner.getSelectedItem().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String uName = defaultPrefs.getString("name", "N/A");
                    String uId = defaultPrefs.getString("uId", "N/A");
                    String errorString = Log.getStackTraceString(e);
                    apiClient.pushError(errorString, uId, uName, requestQueue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        sideBarLayout = findViewById(R.id.sideBar);
        itemListView = findViewById(R.id.listView);
        progressView = findViewById(R.id.progress_view);
        toolbarLayout = findViewById(R.id.toolbar);
        headerText = findViewById(R.id.textHeader);
        headerImageView = findViewById(R.id.headerImage);
        itemText = findViewById(R.id.txtItem);
        emptyText = findViewById(R.id.txtEmpty);
        rangeView = findViewById(R.id.range);
        addItemButton = findViewById(R.id.addItem);
        submitButton = findViewById(R.id.submitBtn);
        userNameView = findViewById(R.id.userName);
        phoneNoView = findViewById(R.id.phoneNo);
        headerRightImage = findViewById(R.id.headerRightImage);
        proceedButton = findViewById(R.id.proceedNext);

        // The proceed button stays hidden unless onCreate finds the screen opened checked in;
        // submit stays hidden until the first successful add.
        proceedButton.setVisibility(View.GONE);
        proceedButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);

        headerRightImage.bringToFront();
        userNameView.bringToFront();
        phoneNoView.bringToFront();
        toolbarLayout.bringToFront();
        submitButton.bringToFront();
        itemText.bringToFront();
        emptyText.bringToFront();
        sideBarLayout.bringToFront();
        itemListView.bringToFront();
        headerImageView.bringToFront();
        headerText.bringToFront();
        rangeView.bringToFront();
        addItemButton.bringToFront();
        progressView.bringToFront();
        progressView.setVisibility(View.INVISIBLE);

        headerText.setTypeface(boldFont);
        rangeView.setTypeface(boldFont);
        itemText.setTypeface(boldFont);
        emptyText.setTypeface(regularFont);
        addItemButton.setTypeface(boldFont);
        submitButton.setTypeface(boldFont);
        proceedButton.setTypeface(boldFont);
        userNameView.setTypeface(regularFont);
        phoneNoView.setTypeface(regularFont);

        // Add stays hidden until a brand's rows are shown.
        addItemButton.setVisibility(View.INVISIBLE);

        // Locale.US puts the year as the third space-separated token whatever the device language.
        // For "Mon D, YYYY h:mm:ss AM", token 2 is "YYYY"; the text before the current year
        // is "Mon D, ", so the result is "Mon D, YYYY" with the time dropped.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
        String yearPart = date.split(" ")[2];
        String dateText = date.split(currentYear)[0].concat(yearPart);
        userNameView.setText(Html.fromHtml("<b>Date: </b>" + dateText));
        phoneNoView.setText(Html.fromHtml("<b>Recording Out of Stock </b>"));

    }

    /**
     * Resets the cart state so the next visit starts empty. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing CustomerScreen forward and closes the activities above it.
     */
    public void goToCustomerScreen() {
        cartItems.clear();
        cartItems = null;
        cartItems = new ArrayList<>();
        itemsLoaded = false;
        Intent intent = new Intent(this, CustomerScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //Creates a row with a count picker for each SKU that is not currently out of stock
    public void showItemRows(String[] rangeItems) {

        scrollView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        checkboxGrid.setVisibility(View.VISIBLE);
        addItemButton.setVisibility(View.VISIBLE);

        // Each call replaces the header and all rows, so switching brand never mixes two brands'
        // rows.
        View headerView = layoutInflater.inflate(R.layout.header_coils_powder, null);
        sachetView = headerView.findViewById(R.id.sachet);
        spView = headerView.findViewById(R.id.sp);
        dpView = headerView.findViewById(R.id.dp);
        sachetView.setTypeface(regularFont);
        spView.setTypeface(regularFont);
        dpView.setTypeface(regularFont);
        headerLayout.removeAllViews();
        headerLayout.addView(headerView);
        // The grid is looked up again, emptied, and then filled below.
        checkboxGrid = findViewById(R.id.checkboxGrid);
        checkboxGrid.removeAllViews();
        checkboxGrid.bringToFront();

        rowInflater = LayoutInflater.from(this);

        for (int i = 0; i < rangeItems.length; i++) {

            // The store's out-of-stock list is read once per SKU. Example: SKUs [A, B, C] with B
            // already marked for this store give rows for A and C only.
            List<String> currentlyOOSArray = orderStore.getCurrentlyOOSProducts(storeName);

            if (!currentlyOOSArray.contains(rangeItems[i])) {

                View row = rowInflater.inflate(R.layout.add_item_row, null);

                NumberPicker startPicker =
                        row.findViewById(R.id.number_picker_custom);
                NumberPicker endPicker =
                        row.findViewById(R.id.number_picker_custom1);
                NumberPicker packQtyPicker =
                        row.findViewById(R.id.number_picker_custom2);

                // Only the middle picker is visible, and the header shows just its "Count" column.
                startPicker.setVisibility(View.INVISIBLE);
                packQtyPicker.setVisibility(View.INVISIBLE);
                dpView.setVisibility(View.INVISIBLE);
                sachetView.setVisibility(View.INVISIBLE);
                spView.setText("Count");

                startPicker.setMin(0);
                startPicker.setValue(0);
                startPicker.setMax(1);

                // A range of 0 to 1 makes each row a mark: 1 means the SKU is recorded, 0 means it
                // is skipped.
                endPicker.setMin(0);
                endPicker.setValue(0);
                endPicker.setMax(1);

                packQtyPicker.setMin(0);
                packQtyPicker.setValue(0);
                packQtyPicker.setMax(1);

                // These value listeners only log; the values are read later through collectCounts.
                startPicker.setValueChangedListener(new ValueChangeListener() {
                    @Override
                    public void onValueChanged(int value, Direction direction) {
                        Log.d("hhhhhh---->", value + "");
                    }
                });
                endPicker.setValueChangedListener(new ValueChangeListener() {
                    @Override
                    public void onValueChanged(int value, Direction direction) {
                        Log.d("hhhhhh---->", value + "");
                    }
                });
                packQtyPicker.setValueChangedListener(new ValueChangeListener() {
                    @Override
                    public void onValueChanged(int value, Direction direction) {
                        Log.d("hhhhhh---->", value + "");
                    }
                });

                row.setBackgroundColor(Color.parseColor("#EAFFFFFF"));

                incrementButton = row.findViewById(R.id.increment);
                decrementButton = row.findViewById(R.id.decrement);
                displayView = row.findViewById(R.id.display);
                skuLabelView = row.findViewById(R.id.skuLabel);

                incrementButton.setTypeface(boldFont);
                decrementButton.setTypeface(boldFont);
                displayView.setTypeface(boldFont);
                skuLabelView.setTypeface(boldFont);

                checkboxGrid.addView(row);

                // The label text is what collectCounts reads back as the SKU name; every tag holds
                // the whole SKU array.
                skuLabelView.setText(rangeItems[i]);
                skuLabelView.setTag(rangeItems);
                startPicker.setTag(rangeItems);
                endPicker.setTag(rangeItems);
                packQtyPicker.setTag(rangeItems);
            }

        }
    }

    public void showGpsDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("GPS is settings");

        alertDialogBuilder
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings so the user can turn on GPS and
                        // submit again.
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }
        });
        alertDialogBuilder.show();
    }

    //Creates a spinner for products
    public void setupBrandSpinner() {

        // Called after each add to put a fresh adapter in place and return to the prompt, so the
        // next brand choice rebuilds the rows.
        BrandAdapter dataAdapter = new BrandAdapter(this, R.layout.custom_textview);
        dataAdapter.addAll(brandNames);
        dataAdapter.add("Select Brand");
        brandSpinner.setAdapter(dataAdapter);
        brandSpinner.setSelection(dataAdapter.getCount());

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) parent.getChildAt(0)).setTextSize(20);
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                    if (brandSpinner.getSelectedItem() != "Select Brand") {
                        selectedBrand = brandSpinner.getSelectedItem().toString();
                        showBrandItems(brandSpinner.getSelectedItem().toString()); //If this  is selected brand
                        lastBrand = brandSpinner.getSelectedItem().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String uName = defaultPrefs.getString("name", "N/A");
                    String uId = defaultPrefs.getString("uId", "N/A");
                    String errorString = Log.getStackTraceString(e);
                    apiClient.pushError(errorString, uId, uName, requestQueue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    //Back press returns to the customer screen
    @Override
    public void onBackPressed() {
        // Both branches open CustomerScreen and finish. Unlike goToCustomerScreen, no flags are
        // set and the cart is not reset before leaving.
        if (checkedIn) {
            startActivity(new Intent(this, CustomerScreen.class));
            finish();
        } else {
            startActivity(new Intent(this, CustomerScreen.class));
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item_outofstock);
        getSupportActionBar().hide();

        sessionHelper = PreferenceManager2.getInstance(this);
        // The checkout alarm is scheduled on every creation of this screen.
        sessionHelper.scheduleCheckoutAlarm(this);

        serviceName = sessionHelper.checkOutPrefs.getString("service", "N/A");
        productJsonMap = new HashMap<>();

        // When checkOutPrefs holds "service" under the "service" key, the session ends:
        // LoginScreen opens in a new task with clear-top, the checkout prefs are cleared, and the
        // task is finished.
        if (serviceName.equals("service")) {
            Intent intent = new Intent(OutOfStockAddItemScreen.this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            sessionHelper.checkOutEditor.clear();
            sessionHelper.checkOutEditor.commit();
            sessionHelper.checkOutEditor.apply();
            finish();
            finishAffinity();
        }

        // The "checkIn" extra decides whether the proceed button is shown after initViews.
        boolean isCheckedIn = getIntent().getBooleanExtra("checkIn", false);
        if (isCheckedIn)
            checkedIn = true;

        // initViews looks up every view used below, so it has to run before the listeners are set.
        initViews();

        if (checkedIn) {
            proceedButton.setEnabled(true);
            proceedButton.setVisibility(View.VISIBLE);
        }

        // Proceed reuses the back behaviour to return to CustomerScreen.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // The header image starts hidden but still gets its listener; when shown, it opens the
        // checkout popup.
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

                proceedButton.setVisibility(View.GONE);
                addItemButton.setEnabled(false);
                // The size check is on the whole cart, so once earlier adds have filled it, a tap
                // with no marked rows still passes.
                collectCounts();

                if (cartItems.size() != 0) {
                    // The list shows the whole cart across brands. The grid and header are hidden,
                    // and the spinner is reset for the next brand.
                    cartAdapter = new ItemListAdapter(OutOfStockAddItemScreen.this, cartItems, false);
                    itemListView.setAdapter(cartAdapter);
                    submitButton.setVisibility(View.VISIBLE);
                    checkboxGrid.setVisibility(View.INVISIBLE);
                    headerLayout.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.INVISIBLE);
                    setupBrandSpinner();
                    addItemButton.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(OutOfStockAddItemScreen.this, "Please enter count !", Toast.LENGTH_SHORT).show();
                }

                // Add is re-enabled whether or not anything was added.
                addItemButton.setEnabled(true);

            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedButton.setVisibility(View.GONE);
                showSubmitDialog("Are you sure to submit");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Login", "Permission callback called-------");

        switch (requestCode) {

            case 1: {

                // The map starts with all five permissions marked granted, and the results
                // overwrite them by name. A permission not in the result therefore counts as
                // granted. Example: a result with only CAMERA denied fails the check below.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all requested permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty result array does nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check that all permissions are granted
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Login", "sms & location services permission granted");
                    } else {
                        // If any of the five can still show a rationale, a dialog offers to
                        // request again through checkAndRequestPermissions; otherwise the user is
                        // sent to settings with a toast.
                        Log.d("Login", "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            sessionHelper.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            sessionHelper.checkAndRequestPermissions(OutOfStockAddItemScreen.this);
                                            break;
                                    }
                                }
                            }, OutOfStockAddItemScreen.this);
                        } else {
                            //permission is denied (and never ask again is  checked)
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same session check as in onCreate runs on every resume, so returning to this screen
        // after "service" has been set also ends the session.
        sessionHelper = PreferenceManager2.getInstance(this);
        serviceName = sessionHelper.checkOutPrefs.getString("service", "N/A");

        if (serviceName.equals("service")) {
            Intent intent = new Intent(OutOfStockAddItemScreen.this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            sessionHelper.checkOutEditor.clear();
            sessionHelper.checkOutEditor.commit();
            sessionHelper.checkOutEditor.apply();
            finish();
            finishAffinity();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showPopup(View v) {

        // The popup anchors at the tapped view; its listener is set after show, and its logout
        // item leads to the checkout dialog.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.option_menu2, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(menuListener);
    }
}
