/*
 * Records competitor stock counts for one customer and turns them into a saved order record.
 * Picking a brand loads its SKU rows and competitor list. Adding stores each non-zero count as an
 * InterceptedItem. Submitting turns the entries in ProductCatalog.orderItems into comma-joined
 * descriptions, then a JSON order grouped by brand, then one comma-separated record for
 * TapalDatabaseHelper. Most setup happens in a 100 ms delayed runnable in onCreate that calls
 * initViews before wiring the buttons, so views and preference fields stay null until it runs; the
 * fields submitting, itemDescriptions, itemsByCategory and itemCategory carry state between the
 * submit tap, the offering dialog and saveOrder.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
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
 * Screen for recording competitor SKU counts for the current customer. The user picks a brand,
 * then a competitor, enters counts per SKU, and submits. The order is always stored locally
 * through TapalDatabaseHelper. Checkout from the overflow menu is the only path that calls the web
 * service.
 */
public class AddItemScreen extends AppCompatActivity {
    /**
     * Default shared preferences, read for "uId", "name", "city", "store" and "RestockMsgTime"; a
     * successful checkout clears the whole set.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The "prodPrice" preferences file, which holds the "priceMap" JSON read once during setup.
     */
    private SharedPreferences priceMapPrefs;
    /**
     * The "test" preferences file, which only receives the "check" flag after a successful
     * checkout.
     */
    private SharedPreferences testPrefs;
    private SharedPreferences.Editor testPrefsEditor;
    /**
     * Full month name and year taken at setup, so a screen left open across a month change still
     * writes the old values into saved records.
     */
    String currentMonth;
    String currentYear;
    String customerCity;
    String customerName;
    String customerPhone;
    String customerStore;
    /**
     * Copied from the "uId" preference in initViews; saveOrder replaces an empty value with a
     * marker.
     */
    String userId;
    Button decrementButton;
    TextView displayText;
    TextView dpText;
    LinearLayout headerLayout;
    Button incrementButton;
    String loadedService;
    LocationHelper locationHelper;
    String loggedInUserName;
    Date now;
    ProgressDialog progressDialog;
    TextView rangeText;
    LayoutInflater rowInflater;
    RelativeLayout sideBarLayout;
    TextView skuLabel;
    TextView spText;
    Button submitButton;
    Spinner brandSpinner;
    Spinner competitorSpinner;
    String[] brandNames;
    /**
     * Brand to competitor names, used to fill the competitor spinner each time a brand is chosen.
     */
    Map<String, List<String>> brandCompetitors = new HashMap<>();
    /**
     * Brand to SKU names, used by loadBrandSkus to build one count row per SKU.
     */
    Map<String, List<String>> brandRanges = new HashMap<>();
    ScrollView scrollView;
    LinearLayout checkboxGrid;
    TextView brandText;
    Button addItemButton;
    TextView headerText;
    TextView itemText;
    TextView emptyText;
    TextView userNameText;
    RelativeLayout toolbarLayout;
    CircularProgressView progressView;
    PreferenceManager2 sessionManager;
    TextView phoneText;
    LayoutInflater headerInflater;
    /**
     * The chosen brand. readSelectedItems stores it on each item as the tracking number, and
     * collectItemDescriptions later turns it into the category field.
     */
    String selectedBrand ="";
    /**
     * An empty value means no competitor is chosen, and the add button refuses to read counts
     * until one is.
     */
    String selectedCompetitor="";
    /**
     * Cleared before each readSelectedItems call and set when at least one row has a non-zero
     * count.
     */
    boolean hasItemsToAdd= false;
    /**
     * Age, gender and area come from the intent extras. saveOrder writes them into the record,
     * replacing an empty value with a marker, and passes them on to the questionnaire.
     */
    String selectedAge = "";
    String selectedGender = "";
    String selectedArea = "";
    /**
     * Grows with every successful add, across brands and competitors. Only initViews creates it,
     * and nothing here removes entries, so the list view shows all of them.
     */
    ArrayList<InterceptedItem> selectedItems;
    TextView sachetText;
    Typeface regularFont;
    Typeface boldFont;
    ImageView headerRightImage;
    ItemListAdapter  itemAdapter;
    ListView itemListView;
    /**
     * Starts empty and becomes "Other" once any item's company lacks
     * ProductCatalog.ownCompanyName; saveOrder reads it to choose the record's status word.
     */
    String itemCategory = "";
    /**
     * True from the first submit tap until the order is saved or the attempt is abandoned, so
     * collected descriptions survive a retry.
     */
    boolean submitting =false;
    ServerApi apiService;
    TapalDatabaseHelper orderStore;
    RequestQueue analyticsClient;
    /**
     * Reassigned for every grid row that readSelectedItems visits.
     */
    InterceptedItem currentItem;
    DateFormat monthFormat;
    ImageView headerImage;
    String lastBrand;
    /**
     * Comma-joined "brand, sku, count, company" strings rebuilt by collectItemDescriptions and
     * parsed by buildAndSubmitOrder.
     */
    ArrayList<String> itemDescriptions;
    String currentCompany="";
    String competitorName;
    /**
     * Back always opens CustomerScreen as a new activity, and finish closes this one, so back
     * never returns to a half-filled screen.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(AddItemScreen.this,CustomerScreen.class);
        startActivity(i);
        finish();
    }

    /**
     * Applies the layout and orientation at once but leaves all setup to a runnable posted 100 ms
     * later, behind a blocking progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_item);
        getSupportActionBar().hide();
        // The isTablet boolean resource selects the orientation: landscape for tablets, portrait
        // for everything else.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        // The dialog cannot be cancelled by the user. The delayed runnable dismisses it on both
        // its success path and its catch path.
        progressDialog.show();

        // This runs 100 ms later on the main thread. Any exception inside it dismisses the dialog
        // and is reported through pushError. Statements after the failing one are skipped,
        // including the listener wiring further down.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {

                    sessionManager = PreferenceManager2.getInstance(AddItemScreen.this);

                    // With no stored value, "N/A" is returned, which does not match "service", so
                    // the normal flow continues.
                    loadedService = sessionManager.checkOutPrefs.getString("service", "N/A");

                    // Created before any listener is wired, because buildAndSubmitOrder calls
                    // clear on it and needs a non-null map.
                    itemsByCategory = new HashMap<String, JSONArray>();

                    // A stored "service" value starts LoginScreen with NEW_TASK and CLEAR_TOP,
                    // empties the checkout preferences and finishes the whole task.
                    if(loadedService.equals("service"))
                    {
                        Intent i ;
                        i = new Intent(AddItemScreen.this, LoginScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                        sessionManager.checkOutEditor.clear();
                        sessionManager.checkOutEditor.commit();
                        sessionManager.checkOutEditor.apply();
                        finish();
                        finishAffinity();

                    }
                    // initViews must run before the listeners below, because they are attached to
                    // buttons and images it looks up and because priceMapPrefs is assigned there.
                    initViews();

                    priceMap = new HashMap<>();
                    // The stored price list must be a JSON array of objects, each with an
                    // "itemName" string and an integer "price". A missing list reads as an empty
                    // one, so items are then saved without a price.
                    priceMapJson = priceMapPrefs.getString("priceMap", "[]");

                    JSONArray priceArr = new JSONArray(priceMapJson);

                    // For example, [{"itemName":"Tea 95gms","price":120}] yields priceMap {"Tea
                    // 95gms"=120}. If a name appears twice, the later entry overwrites the earlier
                    // one, and an object without either key throws into the catch below.
                    for(int j = 0; j < priceArr.length(); j++) {
                        JSONObject item = priceArr.getJSONObject(j);
                        priceMap.put(item.getString("itemName"),item.getInt("price"));
                    }

                    headerRightImage.setVisibility(View.INVISIBLE);

                    // Tapping the header image opens the overflow popup, whose only handled entry
                    // leads to the checkout confirmation.
                    headerRightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup(v);
                        }
                    });

                    addItemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            String competitor = selectedCompetitor;

                            // Both the spinner placeholder and the empty string set by the
                            // competitor listener count as no choice.
                            if(competitor != "Select Competitor" && !TextUtils.isEmpty(competitor)) {

                                // The button is disabled while rows are read so repeated taps
                                // cannot add the same counts twice, and it is re-enabled below on
                                // both outcomes.
                                addItemButton.setEnabled(false);
                                hasItemsToAdd= false;

                                // Appends to selectedItems rather than replacing it, so adding the
                                // same brand and competitor again lists each counted SKU a second
                                // time.
                                readSelectedItems();

                                if (hasItemsToAdd) {

                                    // A new adapter over the full selectedItems list is set each
                                    // time, so the list view shows every entry added so far.
                                    itemAdapter = new ItemListAdapter(AddItemScreen.this, selectedItems, true);
                                    itemListView.setAdapter(itemAdapter);

                                    // After a successful add the count grid and header are hidden
                                    // and the add button disappears. The brand spinner is rebuilt
                                    // so the next brand starts from its placeholder, and submit
                                    // becomes visible.
                                    submitButton.setVisibility(View.VISIBLE);
                                    checkboxGrid.setVisibility(View.INVISIBLE);
                                    headerLayout.setVisibility(View.INVISIBLE);
                                    emptyText.setVisibility(View.INVISIBLE);
                                    resetBrandSpinner();
                                    addItemButton.setVisibility(View.INVISIBLE);
                                }
                                else {

                                    Toast.makeText(AddItemScreen.this, "Please enter count !", Toast.LENGTH_SHORT).show();
                                }

                                addItemButton.setEnabled(true);

                            }
                            else{

                                Toast.makeText(AddItemScreen.this, "Please select competitor !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When checkAndRequestPermissions returns false, this tap does nothing
                            // more; the answer comes back through onRequestPermissionsResult and
                            // the user must tap submit again.
                            if (sessionManager.checkAndRequestPermissions(AddItemScreen.this)) {

                                submitButton.setEnabled(false);
                                // A fresh JSON object for each tap, which buildAndSubmitOrder
                                // fills with the single "items" key.
                                orderJson = new JSONObject();
                                // The company defaults to ProductCatalog.ownCompanyName before the items
                                // are parsed. buildAndSubmitOrder then overwrites it with each
                                // item's company.
                                currentCompany = ProductCatalog.ownCompanyName;

                                Log.d("AddItemScreen", "onClick: Flag [" + submitting + "]");

                                // A retry after a save that did not happen (no location fix)
                                // reuses the collected entries. The flag is cleared in saveOrder,
                                // when the offering dialog is declined or cancelled, and when the
                                // list is empty.
                                if (!submitting)
                                    collectItemDescriptions();

                                submitting = true;

                                if (itemDescriptions.size() != 0) {

                                    // Exactly one entry asks the user about offering first, and
                                    // "Yes" then runs buildAndSubmitOrder. Two or more entries
                                    // skip the question and save straight away.
                                    if(itemDescriptions.size() == 1){

                                        confirmAddOffering("Have you offer 1+ offering to the customer");
                                    }
                                    else{

                                        // The spinner is shown before buildAndSubmitOrder, and
                                        // saveOrder or one of the error paths hides it again.
                                        progressView.setVisibility(View.VISIBLE);
                                        progressView.startAnimation();

                                        buildAndSubmitOrder();
                                    }

                                } else {

                                    // With no items collected, the submit button is re-enabled
                                    // and the flag cleared, so a later tap collects again.
                                    Toast.makeText(AddItemScreen.this, "Please add item to your list", Toast.LENGTH_SHORT).show();
                                    emptyText.setVisibility(View.VISIBLE);
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                    submitButton.setEnabled(true);
                                    submitting = false;
                                }

                            }
                        }
                    });
                    // Reached only when every step above succeeded; an exception jumps to the
                    // catch, which also dismisses the dialog.
                    progressDialog.dismiss();

                } catch (Exception e) {

                    e.printStackTrace();
                    progressDialog.dismiss();
                    // The report uses the default preferences, and "N/A" stands in when the user
                    // id or name is missing.
                    String userName =prefs.getString("name", "N/A");
                    String userId = prefs.getString("uId","N/A");
                    apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);
                }
            }
        }, 100);




    }

    /**
     * Recreated on each submit tap and filled once with the grouped items before it is serialized
     * for saveOrder.
     */
    JSONObject orderJson;
    JSONArray itemsArray;
    /**
     * Brand to the JSON array of that brand's item objects. It is cleared at the start of each
     * buildAndSubmitOrder run.
     */
    Map<String, JSONArray> itemsByCategory;

    /**
     * Turns itemDescriptions into {"items":[{"itemList":[...],"productCategory":brand}, ...]} and
     * saves it through saveOrder. Entries are grouped by their first field in itemsByCategory,
     * which is emptied first, so a retried submit does not list the items twice.
     */
    public void buildAndSubmitOrder() {

        try {

            // Holds the brand, the first field of each description.
            String categoryName;
            String typeName;
            float size=0;

            JSONObject itemObj = new JSONObject();
            JSONArray categoryItems = new JSONArray();
            JSONObject typeObj = new JSONObject();
            JSONObject priceObj = new JSONObject();
            JSONObject sizeObj = new JSONObject();
            itemsArray = new JSONArray();
            itemsByCategory.clear();
            JSONObject categoryObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (int j = 0; j < itemDescriptions.size(); j++) {
                try {

                    if (itemDescriptions.size() == 0)
                        continue;
                    // Example entry: "BrandA, Tea 95gms (Unavailable), Count-3, Rival" gives
                    // categoryName "BrandA", typeName "Tea 95gms (Unavailable)" and currentCompany
                    // "Rival".
                    String entryStr = itemDescriptions.get(j);
                    categoryName = entryStr.split(", ")[0];
                    typeName = entryStr.split(", ")[1];

                    // The suffix added by showItemRows is 14 characters long, counting its leading
                    // space, so "Tea 95gms (Unavailable)" becomes "Tea 95gms".
                    if(typeName.endsWith(" (Unavailable)")){

                        typeName = typeName.substring(0,typeName.length() - 14);
                    }

                    // The third field holds the "Count-N" text. The fourth is the competitor
                    // chosen for the item.
                    String countField = entryStr.split(", ")[2];
                    currentCompany = entryStr.split(", ")[3];

                    String words[] = typeName.split(" ");
                    int len = words.length;

                    // The size comes from the last word of the SKU name. "Tea 95gms" gives 95,
                    // "Drink 250ml" gives 250, and any other last word, such as "gms" alone,
                    // gives 0.
                    String gramStr = words[len - 1];
                    // The match is case-insensitive and allows a decimal part, so "12.5GMS" gives
                    // 12.5, which Math.round later stores as 13.
                    if (gramStr.toLowerCase().matches("\\d+(\\.\\d+)?gms")) {
                        gramStr = gramStr.substring(0, gramStr.length() - 3);
                        size = Float.valueOf(gramStr);

                    } else if (gramStr.toLowerCase().matches("\\d+(\\.\\d+)?ml")) {

                        gramStr = gramStr.substring(0, gramStr.length() - 2);
                        size = Float.valueOf(gramStr);
                    } else {
                        size = 0;
                    }
                    // Tracing the example: removing "BrandA," and the suffix gives " Tea 95gms,
                    // Count-3, Rival". The next two removals leave "  Count-3".
                    String valuesKey = itemDescriptions.get(j).replaceFirst(Pattern.quote(categoryName + ","), "").replaceAll(" \\(Unavailable\\)","");

                     valuesKey = valuesKey.replaceFirst(Pattern.quote(typeName + ","), "");
                     valuesKey = valuesKey.replaceFirst(Pattern.quote(", " + currentCompany),"");

                    // The names are quoted, so a name containing characters such as "(" or "+"
                    // is removed as it is written, leaving one element in this list.
                    List<String> valuesKeyList = Arrays.asList(valuesKey.split(","));

                    // The first entry for a brand starts a new array. Later entries for the same
                    // brand take the else branch and append to the stored array, so one category
                    // object collects all of that brand's SKUs.
                    if (!itemsByCategory.containsKey(categoryName)) {

                        categoryItems = new JSONArray();
                        itemObj = new JSONObject();
                        jsonArray = new JSONArray();
                        typeObj = new JSONObject();

                        // Once any item's company lacks ProductCatalog.ownCompanyName (compared in upper
                        // case), itemCategory stays "Other" for the rest of this screen. saveOrder
                        // then labels the whole record "conversion" instead of "productive".
                        if (!currentCompany.toUpperCase().contains(ProductCatalog.ownCompanyName)) {
                            itemCategory = "Other";
                        }

                        if(valuesKeyList.size() == 1){

                            String secondValue = valuesKeyList.get(0);
                            secondValue = secondValue.split("-")[0];
                            secondValue = secondValue.replace(" ","");
                            String count =  valuesKeyList.get(0);
                            // The text after the hyphen is the count, kept as a string: "
                            // Count-3" gives "3".
                            count = count.split("-")[1];
                            typeObj.put("type",categoryName);
                            typeObj.put("count",count);

                            jsonArray.put(typeObj);

                            itemObj.put("ItemName",typeName);
                            // The lookup uses the SKU name after the unavailability suffix was
                            // cut, so an out-of-stock SKU still finds its price.
                            itemObj.put("price",priceMap.get(typeName));
                            itemObj.put("count",count);
                            itemObj.put("CompanyName",currentCompany);
                            itemObj.put("size",Math.round(size));
                        }

                        categoryItems.put(itemObj);

                        itemsByCategory.put(categoryName, categoryItems);

                    } else {

                        // The array taken from the map is the same object that is stored back, so
                        // the put below only re-stores it.
                        JSONArray existingItems = itemsByCategory.get(categoryName);

                        itemObj = new JSONObject();
                        jsonArray = new JSONArray();
                        typeObj = new JSONObject();

                        if (!currentCompany.toUpperCase().contains(ProductCatalog.ownCompanyName)) {
                            itemCategory = "Other";
                        }

                        if(valuesKeyList.size() == 1){

                            String secondValue = valuesKeyList.get(0);
                            secondValue = secondValue.split("-")[0];
                            secondValue = secondValue.replace(" ","");
                            String count =  valuesKeyList.get(0);
                            count = count.split("-")[1];
                            typeObj.put("type",categoryName);
                            typeObj.put("count",count);

                            jsonArray.put(typeObj);

                            itemObj.put("ItemName",typeName);
                            itemObj.put("price",priceMap.get(typeName));
                            itemObj.put("count",count);
                            itemObj.put("CompanyName",currentCompany);
                            itemObj.put("size",Math.round(size));
                        }
                        existingItems.put(itemObj);

                        itemsByCategory.put(categoryName, existingItems);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    String userName =prefs.getString("name", "N/A");
                    String userId = prefs.getString("uId","N/A");
                    apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);
                }
            }

            // itemsByCategory is a HashMap, so the order of category objects in "items" follows
            // hashing, not the order in which brands were added.
            for (Map.Entry<String, JSONArray> entry : itemsByCategory.entrySet()) {

                categoryObj = new JSONObject();
                categoryObj.put("itemList", entry.getValue());
                categoryObj.put("productCategory", entry.getKey());

                itemsArray.put(categoryObj);
            }

            // Drop empty item objects
            String itemsString = itemsArray.toString().replace("{},","").replace(",{}","");

            // The filtered text is parsed back into a JSONArray, so a replacement that broke the
            // syntax would throw into the outer catch.
            JSONArray filteredItems = new JSONArray(itemsString);

            orderJson.put("items", filteredItems);

            // saveOrder receives the whole order as text, for example
            // {"items":[{"itemList":[{"ItemName":"Tea
            // 95gms","count":"3",...}],"productCategory":"BrandA"}]}.
            saveOrder(orderJson.toString());

        } catch (Exception e) {

            e.printStackTrace();
            Log.d("replace3","----" + e.getMessage());
            Toast.makeText(AddItemScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
            String userName =prefs.getString("name", "N/A");
            String  userId= prefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);

        }
    }

    /**
     * Sends logout and checkout requests, then decides the outcome from whatever ServerApi reports
     * five seconds later.
     */
    private void submitOrder() {
        try {

            String val = "Please wait while your request is processing....";
            Toast.makeText(AddItemScreen.this, val, Toast.LENGTH_LONG).show();
            // Formatted in the device's default locale, unlike the US-locale timestamp that
            // saveOrder writes.
            String timeDate = DateFormat.getDateTimeInstance().format(new Date());

            progressView.startAnimation();

            progressView.setVisibility(View.VISIBLE);

            // Both requests need a network and a location fix; without a network the three
            // controls disabled by confirmCheckout are enabled again.
            if(sessionManager.isNetworkAvailable()) {

                if (locationHelper.getLocation() != null) {

                    // The logout request carries the time, and the checkout request carries the
                    // coordinates. Both go through the same Volley queue.
                    apiService.logout(userId, timeDate,analyticsClient);

                    apiService.checkOut(userId, String
                            .valueOf(locationHelper.getLatitude()), String
                            .valueOf(locationHelper.getLongitude()),analyticsClient);

                    // Only one read happens, after 5000 ms, so a reply that arrives later is not
                    // seen by this screen.
                    new Handler().postDelayed(new Runnable() {


                        @Override
                        public void run() {


                            String response = apiService
                                    .getLogoutStatus();

                            String checkoutResponse  = apiService.getCheckoutResponse();

                            Log.d("Responsereq","----" + response);

                            // Success needs both responses to be non-null and the logout
                            // status to be anything other than the literal "Error".
                            if (response != null && checkoutResponse != null && !response.equals("Error") ) {


                                Intent i;
                                i = new Intent(AddItemScreen.this, LoginScreen.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // RestockMsgTime is read from prefs before prefsEditor.clear runs
                                // below, so LoginScreen still receives it.
                                i.putExtra("RestockMsgTime", prefs.getString("RestockMsgTime", "N/A"));
                                startActivity(i);

                                // Clearing the default preferences removes the stored user id,
                                // name, city and store along with everything else in that file.
                                prefsEditor.clear();
                                prefsEditor.commit();
                                prefsEditor.apply();

                                // The "check" flag in the "test" file is set only on this success
                                // path.
                                testPrefsEditor.putBoolean("check", true);
                                testPrefsEditor.commit();
                                testPrefsEditor.apply();
                                finish();

                                progressView.stopAnimation();

                                progressView.setVisibility(View.INVISIBLE);

                            } else {

                                Toast.makeText(AddItemScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                headerRightImage.setEnabled(true);
                                submitButton.setEnabled(true);
                                addItemButton.setEnabled(true);

                            }
                        }
                    }, 5000);
                } else {
                    // Without a fix the settings alert opens, and the request is not sent.
                    locationHelper.showSettingsAlert();
                }
            } else{

                Toast.makeText(AddItemScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);

            }

        } catch (Exception e) {

            e.printStackTrace();
            String message = e.getMessage();
            Log.d("Message---",message);
            String userName =prefs.getString("name", "N/A");
            String  userId = prefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);

        }
    }

    /**
     * Turns the order JSON and the customer and user details into one comma-separated record and
     * stores it through orderStore. It then routes to the questionnaire or back to CustomerScreen;
     * with no location fix it shows the GPS dialog and keeps the collected entries.
     */
    public void saveOrder(String orderListString) {
        submitButton.setEnabled(false);
        try {


            // The MEDIUM US-locale format stays the same whatever the device language; it is
            // written into the record and stored as "dateTime".
            String timeDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US)
                    .format(new Date());

            // Only a non-null location leads to saving. Otherwise the else branch at the end shows
            // the GPS dialog and re-enables submit.
            if (locationHelper.getLocation() != null) {

                String triggerLatitude = String
                        .valueOf(locationHelper.getLatitude());
                String triggerLongitude = String
                        .valueOf(locationHelper.getLongitude());

                // Each empty value is replaced with a marker such as "emptyCity", so every field
                // of the record has text. The replacements for fields are kept for later saves on
                // this screen.
                if (TextUtils.isEmpty(triggerLatitude)) {

                    triggerLatitude = "empty" + "Loc";
                }

                if (TextUtils.isEmpty(triggerLongitude)) {

                    triggerLongitude = "empty" + "Log";
                }

                if (TextUtils.isEmpty(userId)) {
                    userId = "empty" + "Id";
                }

                if (TextUtils.isEmpty(customerCity)) {
                    customerCity = "empty" + "City";
                }

                if (TextUtils.isEmpty(customerStore)) {
                    customerStore = "empty" + "Store";
                }

                if (TextUtils.isEmpty(customerName)) {
                    customerName = "empty" + "Name";
                }

                if (TextUtils.isEmpty(customerPhone)) {
                    customerPhone = "empty" + "Phone";
                }
                if (TextUtils.isEmpty(orderListString)) {
                    orderListString = "empty" + "Json";
                }

                if (TextUtils.isEmpty(currentMonth)) {
                    currentMonth = "empty" + "Month";
                }

                if (TextUtils.isEmpty(currentYear)) {
                    currentYear = "empty" + "Year";
                }
                if (TextUtils.isEmpty(loggedInUserName)) {
                    loggedInUserName = "empty" + "loggedInUserName";
                }
                if (TextUtils.isEmpty(selectedAge)) {
                    selectedAge = "empty" + "selectedAge";
                }
                if (TextUtils.isEmpty(selectedGender)) {
                    selectedGender = "empty" + "selectedGender";
                }
                if (TextUtils.isEmpty(selectedArea)) {
                    selectedArea = "empty" + "selectedArea";
                }

                String finalStr = "";

                String tempName = customerName;
                String tempPhone = customerPhone;

                // Commas in the name and phone become underscores, so "A, B" is stored as "A_ B",
                // and the fields are overwritten with the changed values.
                tempName = tempName.replaceAll(",", "_");
                tempPhone = tempPhone.replaceAll(",", "_");

                customerName = tempName;
                customerPhone = tempPhone;


                // The record has sixteen ", "-separated fields: user id, city, store, customer
                // name, logged-in user, gender, age, phone, order JSON, timestamp, month, year,
                // status, latitude, longitude and area.
                if(itemCategory.equals("Other"))
                    finalStr = userId + ", " + customerCity + ", " + customerStore
                            + ", " + customerName + ", " + loggedInUserName + ", " + selectedGender
                            + ", " + selectedAge + ", " + customerPhone + ", " + orderListString + ", "
                            + timeDate + ", " + currentMonth + ", " + currentYear + ", conversion, "
                            + triggerLatitude + ", " + triggerLongitude + ", " + selectedArea;

                else

                    finalStr = userId + ", " + customerCity + ", " + customerStore
                        + ", " + customerName + ", " + loggedInUserName + ", " + selectedGender
                        + ", " + selectedAge + ", " + customerPhone + ", " + orderListString + ", "
                        + timeDate + ", " + currentMonth + ", " + currentYear + ", productive, "
                        + locationHelper.getLatitude() + ", " + locationHelper.getLongitude() + ", " + selectedArea;

                Date date = new Date();

                System.out.println("Current time => " + date);

                // A 12-hour clock with an AM/PM marker; the date uses a two-digit day, a short
                // month name and a four-digit year.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

                String formattedTime = timeFormat.format(date);

                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                String formattedDate = dateFormat.format(date);

                System.out.println("currentDateTimeString => " + formattedTime);

                System.out.println("formattedDate => " + formattedDate);

                // The time, the date and the full timestamp of the last save go into the time
                // preferences, which are committed before the record is inserted.
                sessionManager.timeEditor.putString("time", formattedTime);

                sessionManager.timeEditor.putString("date", formattedDate);

                sessionManager.timeEditor.putString("dateTime", timeDate);

                sessionManager.timeEditor.commit();

                // The record is stored locally; the toast below tells the user it still has to
                // reach the server.
                orderStore.insertProductive(finalStr);

                sessionManager.timeEditor.apply();

                // ProductCatalog.pendingOrderCount becomes the sum of the productive and
                // non-productive rows now held by orderStore.
                int prodOrdersCount = orderStore.getEntryCount("productive");

                int nonProdOrdersCount = orderStore.getEntryCount("non_productive");

                ProductCatalog.pendingOrderCount = prodOrdersCount + nonProdOrdersCount;

                String toastMessage = "Order is saved successfull. Please connect to internet to saved on server!";

                Toast.makeText(AddItemScreen.this, toastMessage,
                        Toast.LENGTH_SHORT).show();

                // The shared order list is emptied and replaced with a new list, so the next
                // customer starts with no items.
                ProductCatalog.orderItems.clear();

                ProductCatalog.orderItems = null;

                ProductCatalog.orderItems = new ArrayList<InterceptedItem>();

                submitting = false;

                // Only the text "true", in any letter case, leads to the questionnaire; a missing
                // value reads as "false".
                String prodQueString= sessionManager.modulePrefs.getString("ProductiveQuestionnaire","false");

                if(prodQueString.equalsIgnoreCase("true")){

                    sessionManager.surveyEditor.putString("isFromBASurvey", "false");
                    sessionManager.surveyEditor.commit();
                    sessionManager.surveyEditor.apply();

                    // The questionnaire receives the customer name and phone after comma
                    // replacement and the demographic values after any empty-value markers.
                    Intent intent = new Intent(AddItemScreen.this, QuestionaireScreen.class);
                    intent.putExtra("type", "prod");
                    intent.putExtra("customername", customerName);
                    intent.putExtra("phone", customerPhone);
                    intent.putExtra("selectedAge", selectedAge);
                    intent.putExtra("selectedGender", selectedGender);
                    intent.putExtra("selectedArea", selectedArea);
                    intent.putExtra("isFromAddScreen", "True");
                    startActivity(intent);
                    finish();

                    progressView.stopAnimation();

                    progressView.setVisibility(View.INVISIBLE);
                }
                else {

                    // Without the questionnaire the flow returns to CustomerScreen, and this
                    // screen finishes.
                    startActivity(new Intent(AddItemScreen.this, CustomerScreen.class));
                    finish();

                    progressView.stopAnimation();

                    progressView.setVisibility(View.INVISIBLE);
                }

            } else {

                // submitting stays true on this path, so the next submit tap reuses the collected
                // descriptions.
                showGpsDialog();

                progressView.stopAnimation();

                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }

        } catch (Exception e) {

            // On failure submit is re-enabled and the spinner hidden, but submitting stays as it
            // was.
            e.printStackTrace();

            String toastMessage = "Please check your internet connection";

            Toast.makeText(AddItemScreen.this, toastMessage,
                    Toast.LENGTH_SHORT).show();

            progressView.stopAnimation();

            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);

            String userName =prefs.getString("name", "N/A");
            String  userId = prefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);

        }
    }

    /**
     * SKU name to price, filled from the "priceMap" preference during setup and read by
     * buildAndSubmitOrder.
     */
    Map<String, Integer> priceMap;
    String priceMapJson;

    /**
     * Shows the SKU rows for a brand. brandRanges is filled from the "skus" preference or the
     * default SKUs, so the brand must be one of its keys. A missing key gives a null list here.
     */
    public void loadBrandSkus(String item) {

        // The cast is needed because the map's values are declared as List; showItemRows takes an
        // array.
        ArrayList<String> alist = (ArrayList<String>)brandRanges.get(item);
        String[] ranges = alist.toArray(new String[alist.size()]);
        showItemRows(ranges);
    }


    /**
     * Rebuilds the count grid for one brand, one row per SKU, and replaces the table header each
     * time.
     */
    public void showItemRows(String[] ranges) {

        // The scroll area, header, grid and add button were hidden by initViews or by the add
        // button; showing them here reopens the entry step.
        scrollView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        checkboxGrid.setVisibility(View.VISIBLE);
        addItemButton.setVisibility(View.VISIBLE);

        //Attach Header Layout
        View headerView = headerInflater.inflate(R.layout.header_coils_powder, null);
        sachetText = (TextView) headerView.findViewById(R.id.sachet);
        spText = (TextView) headerView.findViewById(R.id.sp);
        dpText = (TextView) headerView.findViewById(R.id.dp);
        sachetText.setTypeface(regularFont);
        spText.setTypeface(regularFont);
        dpText.setTypeface(regularFont);
        // Removing the old header first keeps exactly one header in the layout when brands change.
        headerLayout.removeAllViews();
        headerLayout.addView(headerView);

        // Add one row per item
        checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
        checkboxGrid.removeAllViews();
        checkboxGrid.bringToFront();
        rowInflater = LayoutInflater.from(this);

        for (int i = 0; i < ranges.length; i++) {
            // Inflate a custom row layout
            View rowView = rowInflater.inflate(R.layout.add_item_row, null);

            NumberPicker numberPicker1 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom);
            NumberPicker numberPicker2 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom1);
            NumberPicker numberPicker3 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom2);
            // Only the middle picker stays visible. Its value is the count that readSelectedItems
            // reads; the outer pickers are hidden and stay at 0.
            numberPicker1.setVisibility(View.INVISIBLE);
            numberPicker3.setVisibility(View.INVISIBLE);

            dpText.setVisibility(View.INVISIBLE);
            sachetText.setVisibility(View.INVISIBLE);
            spText.setText("Count");

            // SKUs listed as currently out of stock for this store get a maximum of 0, so their
            // count can only be 0.
            boolean result =  orderStore.getCurrentlyOOSProducts(customerStore).contains(ranges[i]);
            numberPicker1.setMin(-1);
            numberPicker1.setValue(0);
            // The minimum of 0 keeps a count from going below zero. readSelectedItems treats any
            // non-zero value as an entry.
            numberPicker2.setMin(0);
            if(result) {
                numberPicker2.setMax(0);
            }
            numberPicker2.setValue(0);
            numberPicker3.setMin(-1);
            numberPicker3.setValue(0);

            numberPicker1.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {

                    Log.d("hhhhhh---->", value + "");

                }
            });

            numberPicker2.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {

                    Log.d("hhhhhh---->", value + "");

                }
            });

            numberPicker3.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {

                    Log.d("hhhhhh---->", value + "");

                }
            });

            // Eight hex digits are read as alpha then RGB, so each row is a nearly opaque white.
            rowView.setBackgroundColor(Color.parseColor("#EAFFFFFF"));

            // These fields are overwritten for every row, so after the loop they point at the last
            // row's views.
            incrementButton = rowView.findViewById(R.id.increment);

            decrementButton = rowView.findViewById(R.id.decrement);

            displayText = rowView.findViewById(R.id.display);

            skuLabel = rowView.findViewById(R.id.skuLabel);

            incrementButton.setTypeface(boldFont);
            decrementButton.setTypeface(boldFont);
            displayText.setTypeface(boldFont);
            skuLabel.setTypeface(boldFont);

            checkboxGrid.addView(rowView);

            // The suffix added here is what buildAndSubmitOrder later removes from the SKU name.
            if(orderStore.getCurrentlyOOSProducts(customerStore).contains(ranges[i])){

                skuLabel.setText(ranges[i] + " (Unavailable)");

            } else skuLabel.setText(ranges[i]);

            // Every view in every row gets the same tag, the whole ranges array, not its own SKU
            // name.
            skuLabel.setTag(ranges);
            numberPicker1.setTag(ranges);
            numberPicker2.setTag(ranges);
            numberPicker3.setTag(ranges);
        }
    }

    /**
     * Offers the device location settings when saveOrder finds no location fix.
     */
    public void showGpsDialog(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddItemScreen.this);
        alertDialog.setTitle("GPS is settings");
        alertDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opening settings leaves the spinner and disabled submit button as they
                        // are.
                        startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    // Cancelling hides the spinner and re-enables submit, so the user can tap
                    // submit again once location works.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        submitButton.setEnabled(true);
                    }
                });

        alertDialog.show();
    }

    /**
     * Builds one "brand, sku, count, company" entry per item in ProductCatalog.orderItems, in the
     * format buildAndSubmitOrder splits on, into the emptied itemDescriptions.
     */
    public void collectItemDescriptions(){
        itemDescriptions.clear();

        for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {

            // The getters mirror the setters in readSelectedItems: the tracking number holds the
            // brand, the sender name the SKU label, the reference number "Count-N" and the remarks
            // the competitor.
            String brand = ProductCatalog.orderItems.get(i).getTrackingNumber();

            String skuName = ProductCatalog.orderItems.get(i).getSenderName();

            String count = ProductCatalog.orderItems.get(i).getReferenceNumber();

            String company = ProductCatalog.orderItems.get(i).getRemarks();

            itemDescriptions.add(brand + ", " + skuName
                    + ", " + count + ", " + company);


        }

    }

    /**
     * Walks every row of the current grid and appends an InterceptedItem to selectedItems for each
     * row whose visible picker is not 0.
     */
    public void readSelectedItems(){

        // Collect the rows with a non-zero count
        for (int i = 0; i < checkboxGrid.getChildCount(); i++) {

            View rowView = checkboxGrid.getChildAt(i);

            NumberPicker numberPicker1 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom);
            NumberPicker numberPicker2 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom1);
            NumberPicker numberPicker3 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom2);

            // The label may carry the " (Unavailable)" suffix, and it is stored as it stands.
            skuLabel = (TextView) rowView.findViewById(R.id.skuLabel);

            currentItem = new InterceptedItem();

            // With the picker's minimum at 0, only positive counts pass. For example, a value of 3
            // becomes the reference "Count-3" with pages set to 3.
            if(numberPicker2.getValue() != 0.0) {


                String dataItem = skuLabel.getText().toString() + ", " + "Count" + ", " + numberPicker2.getValue();

                currentItem.setTrackingNumber(selectedBrand);
                currentItem.setSenderName(skuLabel.getText().toString());
                currentItem.setReferenceNumber("Count-" + numberPicker2.getValue());
                currentItem.setPages(numberPicker2.getValue());
                // The competitor chosen at the time of adding is stored per item, so different
                // brands can carry different competitors.
                currentItem.setRemarks(selectedCompetitor);

                selectedItems.add(currentItem);
                hasItemsToAdd = true;

            }
        }
    }

    /**
     * Fills the competitor spinner with the given names plus a trailing "Select Competitor" entry
     * and tracks the user's choice in selectedCompetitor.
     */
    public void setupCompetitorSpinner(String brand ,String[] competitors){

        competitorSpinner.setVisibility(View.VISIBLE);
        brandText.setVisibility(View.VISIBLE);

        BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
        adapter.addAll(competitors);
        // The placeholder is added after the real names, and the spinner starts on it, so no
        // competitor counts as chosen until the user picks one.
        adapter.add("Select Competitor");
        competitorSpinner.setAdapter(adapter);
        competitorSpinner.setSelection(adapter.getCount());

        competitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Style the selected item text
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) parent.getChildAt(0)).setTextSize(16);
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                    if (competitorSpinner.getSelectedItem() != "Select Competitor") {
                        selectedCompetitor = competitorSpinner.getSelectedItem().toString();
                        // competitorName is set alongside selectedCompetitor but only
                        // selectedCompetitor is read by the add button and readSelectedItems.
                        competitorName = competitorSpinner.getSelectedItem().toString();
                    } else if (competitorSpinner.getSelectedItem() == "Select Competitor") {

                        selectedCompetitor = "";
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    String userName =prefs.getString("name", "N/A");
                    String  userId = prefs.getString("uId", "N/A");
                    apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Asks before checkout. "Yes" disables the header image, submit and add buttons and calls
     * submitOrder, whose failure paths re-enable them.
     */
    private void confirmCheckout(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert:");
        builder.setMessage(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                headerRightImage.setEnabled(false);
                submitButton.setEnabled(false);
                addItemButton.setEnabled(false);
                submitOrder();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog

                dialog.cancel();
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
            }
        });

        // The dialog cannot be dismissed without an answer, so one of the two buttons always
        // decides.
        builder.setCancelable(false);

        // Create the AlertDialog
        AlertDialog confirmDialog = builder.show();
    }

    /**
     * Asks whether an offering was made when exactly one entry is collected. "Yes" saves; any
     * other way out re-enables submit and clears submitting.
     */
    private void confirmAddOffering(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert:");
        builder.setMessage(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
                // The spinner is shown before buildAndSubmitOrder, as on the direct path for two
                // or more entries.
                buildAndSubmitOrder();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog

                submitButton.setEnabled(true);
                dialog.cancel();
                // Clearing the flag means the next submit calls collectItemDescriptions again,
                // which collects the list afresh.
                submitting = false;
            }
        });

        // Covers leaving the dialog by back or an outside tap. Calling cancel in the "No" handler
        // also reaches this listener, which repeats the same two harmless assignments.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                submitButton.setEnabled(true);
                submitting = false;
            }
        });

        // Create the AlertDialog
        AlertDialog confirmDialog = builder.show();
    }

    /**
     * Handles the overflow popup: the logout entry opens the checkout confirmation and consumes
     * the click, and any other entry returns false.
     */
    PopupMenu.OnMenuItemClickListener overflowListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {

                case R.id.logout:

                    confirmCheckout("Do you want to checkout ?");

                    return true;


            }
            return false;
        }
    };

    /**
     * Builds the popup from option_menu2 anchored to the tapped view. The listener is attached
     * after show, which still takes effect because it is only read when an entry is clicked.
     */
    public void showPopup(View view) {


        PopupMenu popup = new PopupMenu(this,view);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.option_menu2, popup.getMenu());

        popup.show();

        popup.setOnMenuItemClickListener(overflowListener);
    }

    /**
     * Handles the answer to permission request code 1, which re-asks or points to settings when
     * any of the five permissions is missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        Log.d("Login", "Permission callback called-------");

        switch (requestCode) {

            case 1:

                // Every permission starts as granted, so one that the request did not include
                // counts as granted in the check below.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all requested permissions
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);


                // An empty result array, as when the request is interrupted, leaves everything as
                // it is.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check all permissions
                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        Log.d("Login", "sms & location services permission granted");

                    } else {

                        Log.d("Login", "Some permissions are not granted ask again ");
                        // shouldShowRequestPermissionRationale returns true when the permission was denied
                        // without "never ask again", so explain the need and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                            // Only the positive button asks again; other buttons just close the
                            // alert.
                            sessionManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case DialogInterface.BUTTON_POSITIVE:

                                            sessionManager.checkAndRequestPermissions(AddItemScreen.this);

                                            break;
                                    }
                                }

                            }, this);
                        } else {

                            // When no rationale applies, typically after "never ask again", the
                            // user is sent to settings by a toast only.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();

                        }

                    }
                }
                break;

        }
    }

    /**
     * Reads the brand, competitor and SKU configuration and the user, customer and date values,
     * creates the helpers, then looks up, layers and styles the views. Any exception is reported,
     * and setup stops at that point.
     */
    public void initViews() {
        try{
            
            // The activity is stored in ProductCatalog.appContext for use outside this class.
            ProductCatalog.appContext = AddItemScreen.this;
            sessionManager = PreferenceManager2.getInstance(this);

            // Each of the three item preferences is optional and read as "N/A" when missing, which
            // selects the defaults in ProductCatalog.
            String skusString =  sessionManager.itemPrefs.getString("skus", "N/A");

            String ranges =  sessionManager.itemPrefs.getString("ranges", "N/A");

            String rangesCompetitorStr = sessionManager.itemPrefs.getString("rangesCompetitor", "N/A");

            brandNames = new String[0];

            if(ranges.equals("N/A")){

                brandNames = ProductCatalog.categories;
            }
            else {

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList = gson.fromJson(ranges, type);
                // For example, a stored "ranges" value of ["A","B"] gives brandNames {"A","B"},
                // and the spinner then lists A, B and the placeholder.
                brandNames = arrayList.toArray(brandNames = new String[arrayList.size()]);
            }

            // "rangesCompetitor" maps each brand to its competitors and feeds
            // setupCompetitorSpinner. Without it, every brand offers ProductCatalog.brandNames.
            if(!rangesCompetitorStr.equals("N/A")) {

                Gson gson1 = new Gson();
                Type type1 = new TypeToken<Map<String,List<String>>>() {
                }.getType();
                brandCompetitors = gson1.fromJson(rangesCompetitorStr, type1);
            } else {
                for (String brand : brandNames) brandCompetitors.put(brand, new ArrayList<>(Arrays.asList(ProductCatalog.brandNames)));
            }

            // "skus" maps each brand to its SKU list and feeds loadBrandSkus. Without
            // it, every brand lists ProductCatalog.dipittProductNames.
            if (skusString.equals("N/A")) {
                String[] defaultSkus = ProductCatalog.dipittProductNames;
                // Each brand gets its own copy of the default SKUs, so the lists are not shared
                // between brands.
                for (String brand : brandNames) brandRanges.put(brand, new ArrayList<>(Arrays.asList(defaultSkus)));
            } else {
                Gson gson1 = new Gson();
                Type type1 = new TypeToken<Map<String,List<String>>>() {
                }.getType();
                // The "skus" JSON must map each brand name to a string array, for example
                // {"A":["Tea 95gms"]}.
                brandRanges = gson1.fromJson(skusString, type1);
            }

            // prefs is assigned only here, after the Gson parsing above, and every catch block
            // reads from it.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
            testPrefs = this.getSharedPreferences("test", this.MODE_PRIVATE);
            testPrefsEditor = testPrefs.edit();
            priceMapPrefs = this.getSharedPreferences("prodPrice", this.MODE_PRIVATE);
            priceMapPrefs.edit();
            locationHelper = new LocationHelper(this);
            String uId = prefs.getString("uId", "N/A");
            String city = prefs.getString("city", "N/A");
            String store = prefs.getString("store", "N/A");
            loggedInUserName = prefs.getString("name","N/A");
            Log.d("loggedInUserName--", loggedInUserName);
            // The "MMMM" pattern gives the full month name in the device's default language.
            monthFormat = new SimpleDateFormat("MMMM");
            now = new Date();
            currentMonth = String.valueOf(monthFormat.format(now));
            currentYear = String.valueOf(Calendar
                    .getInstance().get(Calendar.YEAR));

            // This Volley queue carries the error reports and the logout and checkout requests.
            analyticsClient = Volley.newRequestQueue(AddItemScreen.this);
            orderStore = new TapalDatabaseHelper(this);
            apiService = new ServerApi();

            sessionManager = PreferenceManager2.getInstance(this);

            itemDescriptions = new ArrayList<>();

            // The customer name, phone and the three demographic values come from the extras of
            // the starting intent; a missing extra gives null, which saveOrder replaces with a
            // marker.
            Intent intent = getIntent();
            customerName = intent.getStringExtra("name");
            selectedAge = intent.getStringExtra("rangeAge");
            selectedGender = intent.getStringExtra("rangeGender");
            selectedArea = intent.getStringExtra("rangeArea");
            customerPhone = intent.getStringExtra("phone");
            intent.getStringExtra("range");
            intent.getStringExtra("conversion");


            userId = uId;
            customerCity = city;
            customerStore = store;

            selectedItems = new ArrayList<>();

            brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
            brandSpinner.bringToFront();

            competitorSpinner = (Spinner) findViewById(R.id.brandSpinner1);
            competitorSpinner.bringToFront();

            competitorSpinner.setVisibility(View.INVISIBLE);


            regularFont = Typeface.createFromAsset(this.getAssets(),
                    "fonts/nexa_webfont.ttf");
            boldFont = Typeface.createFromAsset(this.getAssets(),
                    "fonts/nexa_bold.ttf");


            headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
            headerLayout.bringToFront();

            scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.bringToFront();

            checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
            checkboxGrid.bringToFront();


            scrollView.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
            checkboxGrid.setVisibility(View.INVISIBLE);

        headerInflater = LayoutInflater.from(AddItemScreen.this);

            // As with competitors, the "Select Brand" placeholder goes last, and the spinner
            // starts on it.
            BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
            adapter.addAll(brandNames);
            adapter.add("Select Brand");
            brandSpinner.setAdapter(adapter);
            brandSpinner.setSelection(adapter.getCount());

            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    try {
                        // Style the selected item text
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) parent.getChildAt(0)).setTextSize(16);
                        ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                        // Spinners also report their first selection, so this check keeps that
                        // first callback from loading anything.
                        if (brandSpinner.getSelectedItem() != "Select Brand") {
                            selectedBrand = brandSpinner.getSelectedItem().toString();
                            progressDialog.show();

                            // The SKUs and competitors load 500 ms later, while the progress
                            // dialog is shown, and the dialog is dismissed at the end of that
                            // runnable.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    loadBrandSkus(selectedBrand);

                                    // The brand must also be a key of brandCompetitors. A missing key
                                    // gives a null list here.
                                    ArrayList<String> alist = (ArrayList<String>)brandCompetitors.get(selectedBrand);
                                    String[] competitors = alist.toArray(new String[alist.size()]);
                                    setupCompetitorSpinner(selectedBrand,competitors);

                                    // lastBrand is only assigned here and in resetBrandSpinner.
                                    lastBrand = selectedBrand;
                                    progressDialog.dismiss();

                                }
                            }, 500);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        String userName =prefs.getString("name", "N/A");
                        String  userId = prefs.getString("uId", "N/A");
                        apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            sideBarLayout = (RelativeLayout) findViewById(R.id.sideBar);
            itemListView = (ListView)findViewById(R.id.listView);

            progressView=(CircularProgressView)findViewById(R.id.progress_view);
            toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
            brandText = (TextView)findViewById(R.id.brand);
            headerText = (TextView)findViewById(R.id.textHeader);
            headerImage = (ImageView)findViewById(R.id.headerImage);
            itemText = (TextView) findViewById(R.id.txtItem);
            emptyText =(TextView)findViewById(R.id.txtEmpty);

            rangeText = (TextView)findViewById(R.id.range);
            addItemButton = (Button) findViewById(R.id.addItem);
            submitButton = (Button) findViewById(R.id.submitBtn);

            userNameText = (TextView)findViewById(R.id.userName);
            phoneText = (TextView)findViewById(R.id.phoneNo);

            headerRightImage = (ImageView) findViewById(R.id.headerRightImage);

            // Submit stays hidden until the first successful add makes it visible.
            submitButton.setVisibility(View.GONE);

            brandText.setVisibility(View.INVISIBLE);

            headerRightImage.bringToFront();

            userNameText.bringToFront();
            phoneText.bringToFront();

            toolbarLayout.bringToFront();
            submitButton.bringToFront();
            itemText.bringToFront();
            emptyText.bringToFront();
            sideBarLayout.bringToFront();
            itemListView.bringToFront();
            headerImage.bringToFront();
            headerText.bringToFront();
            rangeText.bringToFront();
            brandText.bringToFront();
            addItemButton.bringToFront();
            progressView.bringToFront();

            progressView.setVisibility(View.INVISIBLE);

            headerText.setTypeface(boldFont);
            rangeText.setTypeface(boldFont);
            brandText.setTypeface(boldFont);
            itemText.setTypeface(boldFont);
            emptyText.setTypeface(regularFont);
            addItemButton.setTypeface(boldFont);
            submitButton.setTypeface(boldFont);
            userNameText.setTypeface(regularFont);
            phoneText.setTypeface(regularFont);

            // The add button stays hidden until showItemRows shows a brand's rows.
            addItemButton.setVisibility(View.INVISIBLE);

            // The header shows the customer name and phone from the intent before saveOrder
            // changes any commas.
            userNameText.setText(Html.fromHtml("<b>Customer: </b>" + customerName));
            phoneText.setText(Html.fromHtml("<b>Phone#: </b>" + customerPhone));

        } catch (final Exception ex){

            ex.printStackTrace();
            String userName =prefs.getString("name", "N/A");
            String  userId = prefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(ex),userId,userName,analyticsClient);
        }
    }

    /**
     * Returns the brand step to its starting state after an add. It hides the competitor spinner
     * and label and installs a new adapter and listener that work like the ones set in initViews.
     */
    public void resetBrandSpinner(){

        brandText.setVisibility(View.INVISIBLE);
        competitorSpinner.setVisibility(View.INVISIBLE);

        BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
        adapter.addAll(brandNames);
        adapter.add("Select Brand");
        brandSpinner.setAdapter(adapter);
        // Starting again on the placeholder lets the user choose the same brand again and still
        // trigger a load.
        brandSpinner.setSelection(adapter.getCount());

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Style the selected item text
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) parent.getChildAt(0)).setTextSize(16);
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);

                    if (brandSpinner.getSelectedItem() != "Select Brand") {
                        selectedBrand = brandSpinner.getSelectedItem().toString();
                        progressDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The grid is rebuilt here for the newly chosen brand, replacing
                                // the rows that the add button hid.
                                loadBrandSkus(selectedBrand);

                                ArrayList<String> alist = (ArrayList<String>)brandCompetitors.get(selectedBrand);
                                String[] competitors = alist.toArray(new String[alist.size()]);
                                setupCompetitorSpinner(selectedBrand,competitors);

                                lastBrand = selectedBrand;
                                progressDialog.dismiss();

                            }
                        }, 500);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    String userName =prefs.getString("name", "N/A");
                    String  userId = prefs.getString("uId", "N/A");
                    apiService.pushError(Log.getStackTraceString(e),userId,userName,analyticsClient);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
