/*
 * Records which of a store's out-of-stock SKUs have been restocked, and offers a checkout from the
 * header menu. Picking a brand shows a row with a 0 to 1 picker for each of that brand's SKUs that
 * the local database lists as out of stock for the store. Add turns rows set to 1 into
 * InterceptedItem objects in selectedItems and lists them. Submit turns each entry of
 * ProductCatalog.orderItems into a "tracking, sender, reference" line and groups the lines by
 * their first part into a JSON order. saveOrder then writes a comma-joined restock record to the
 * local database, clears the matching out-of-stock entries through markRestocked and leaves the
 * screen; onCreate and onResume both send the user to login when the stored "service" state says
 * so.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.TimeFormatter;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;
import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;
import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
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

/**
 * Holds the screen's state in fields that init fills from preferences, the intent and the layout;
 * most methods and listeners read these fields, so init has to run in onCreate before any listener
 * is set.
 */
public class ResAddItemScreen extends AppCompatActivity {
  /**
   * onRequestPermissionsResult handles only results that arrive with this request code.
   */
  private final int MY_PERMISSIONS_REQUEST_USER_INFO = 1;
  private static final String TAG =ResAddItemScreen.class.getCanonicalName();
  /**
   * customerName, customerPhone and customerRange come from the launching intent, while the user,
   * city and store fields come from default preferences in init; saveOrder overwrites empty ones
   * with placeholders.
   */
  String customerPhone;
  String customerName;
  String loggedInUserName;
  String currentMonth;
  String currentYear;
  String userId;
  String city;
  String customerRange;
  String storeName;
  /**
   * Local database holding the out-of-stock entries and the saved restock records.
   */
  TapalDatabaseHelper dataStore;
  CircularProgressView progressView;
  Date currentDate;
  Button addItemButton;
  RelativeLayout sideBarLayout;
  RelativeLayout toolbarLayout;
  DateFormat monthFormat;
  Spinner brandSpinner;
  TextView sachetHeader;
  TextView spHeader;
  TextView dpHeader;
  String selectedBrand;
  Button incrementButton;
  Button decrementButton;
  TextView displayText;
  TextView skuLabel;
  TextView headerText;
  ItemListAdapter itemAdapter;
  TextView rangeText;
  TextView dateLabel;
  TextView phoneLabel;
  ImageView headerRightImage;
  /**
   * Reassigned to a new InterceptedItem for every row collectSelectedItems visits, whether or not
   * that row is added.
   */
  InterceptedItem currentItem;
  /**
   * Created once in init; collectSelectedItems appends to it on every Add tap, and it is the list
   * handed to ItemListAdapter.
   */
  ArrayList<InterceptedItem> selectedItems;
  /**
   * Brand currently chosen in the spinner; collectSelectedItems stores it as the tracking number
   * of each collected item, which the submit parser later reads as the category.
   */
  String currentBrand="";
  LinearLayout checkboxGrid;
  /**
   * True when the intent carries "checkIn"; then back, proceed and the post-save step go to
   * OutOfStockAddItemScreen with "checkIn" instead of CustomerScreen.
   */
  Boolean checkInFlow=false;
  ListView itemListView;
  /**
   * Lines of the form "tracking, sender, reference" built by buildItemStrings; the submit handler
   * splits them on ", ".
   */
  ArrayList<String> items;
  ScrollView scrollView;
  LayoutInflater rowInflater, inflater;
  TextView itemText;
  TextView emptyText;
  LocationHelper locationHelper;
  private String[] brands;
  /**
   * Brand name to SKU names, from the "skus" preference or, when that is missing, the default
   * product list for every category.
   */
  Map<String,List<String>> brandSkus;
  /**
   * This is a field; each submit tap empties it before grouping the items again.
   */
  Map<String, JSONArray> categoryItems;
  Button submitButton;
  Button proceedButton;
  /**
   * Read from checkOutPrefs key "service"; the value "service" sends the user back to login.
   */
  String serviceState;
  /**
   * Read from the "distributorNumber" preference; sendRestockMessage only checks it for empty or
   * placeholder values.
   */
  String distributorNumber;
  RequestQueue requestQueue;
  ServerApi remoteService;
  PreferenceManager2 sessionManager;
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  boolean itemsLoaded = false;
  ImageView headerImageView;
  LinearLayout headerLayout;
  Typeface regularFont;
  Typeface boldFont;



  /**
   * Runs the checkout behind the menu's confirm dialog: with network and a location fix it sends
   * logout with the current time and checkOut with the coordinates, then waits for both replies.
   * Success clears the default preferences and opens LoginScreen carrying "RestockMsgTime"; a
   * failed reply, no location or no network enables the three controls that confirmSubmit
   * disabled.
   */
  private void submitRestock(){
    try {
      Toast.makeText(ResAddItemScreen.this,
              "Please wait while your request is processing....", Toast.LENGTH_LONG)
              .show();
      // Formatted with the device's default locale, unlike the Locale.US format saveOrder uses.
      final String logoutTime = DateFormat.getDateTimeInstance().format(new Date());

      progressView.startAnimation();
      progressView.setVisibility(View.VISIBLE);

      if (sessionManager.isNetworkAvailable()) {
        // Without a fix the helper's settings alert is shown and neither request is sent.
        if (locationHelper.getLocation() != null) {
          remoteService.logout(userId, logoutTime, requestQueue);
          remoteService.checkOut(userId, String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), requestQueue);
          // The responses are polled every 5000 ms until both have arrived, rather than received
          // by callback. A logout reply of "Error" counts as a failure and the three controls are
          // enabled again.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

              String logoutResponse = remoteService.getLogoutStatus();
              String reStockResponse = remoteService.getCheckoutResponse();
              if (logoutResponse == null || reStockResponse == null) {
                new Handler().postDelayed(this, 5000);
                return;
              }

              Log.d("Responsereq", "----" + logoutResponse);
              // Only the logout reply's text is checked; any non-null checkout reply is accepted.
              if (logoutResponse != null && reStockResponse != null && !logoutResponse.equals("Error")) {


                Intent i = new Intent(ResAddItemScreen.this, LoginScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Read before the editor clears the preferences below, since afterwards the key
                // would be gone and the default "N/A" would be passed on.
                String msgTime = prefs.getString("RestockMsgTime", "N/A");
                i.putExtra("RestockMsgTime", msgTime);
                startActivity(i);
                // Clears every key in the default preferences, including uId, name, city and
                // store, so the next login starts without the old session values.
                prefsEditor.clear();
                prefsEditor.commit();
                prefsEditor.apply();
                finish();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);

              } else {
                Toast.makeText(ResAddItemScreen.this, "Please check your internet connection!"
                        , Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                headerRightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
              }
            }
          }, 5000);
        } else{  locationHelper.showSettingsAlert();
          progressView.stopAnimation();
          progressView.setVisibility(View.INVISIBLE);
          headerRightImage.setEnabled(true);
          submitButton.setEnabled(true);
          addItemButton.setEnabled(true);
        }
      } else {
        Toast.makeText(ResAddItemScreen.this, "Please check your internet connection!"
                , Toast.LENGTH_SHORT).show();
        progressView.stopAnimation();
        progressView.setVisibility(View.INVISIBLE);
        headerRightImage.setEnabled(true);
        submitButton.setEnabled(true);
        addItemButton.setEnabled(true);
      }

    }catch(Exception e){
      e.printStackTrace();
      Log.d("Message---", e.getMessage());
      String distAgencyName = prefs.getString("name", "N/A");
      String userId=prefs.getString("uId","N/A");
      remoteService.pushError(Log.getStackTraceString(e),userId,distAgencyName
              ,requestQueue);
    }

  }



  /**
   * Shows a Yes/No dialog; Yes disables the header menu, submit and add controls before
   * submitRestock so a second tap cannot start another checkout, and No enables them again.
   */
  private void confirmSubmit(String msg){
    AlertDialog.Builder builder = new AlertDialog.Builder(ResAddItemScreen.this);
    builder.setTitle("Alert:");
    builder.setMessage(msg);

    builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int id) {
        headerRightImage.setEnabled(false);
        submitButton.setEnabled(false);
        addItemButton.setEnabled(false);
        submitRestock();
      }
    });

    builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int id) {
        dialog.cancel();
        headerRightImage.setEnabled(true);
        submitButton.setEnabled(true);
        addItemButton.setEnabled(true);
      }
    });
    // Not cancelable, so the dialog only closes through Yes or No and the controls always end up
    // in the state one of those buttons sets.
    builder.setCancelable(false);
    builder.show();
  }







  /**
   * Saves the restock only to the local database: with a location fix it builds one
   * comma-separated record, stores the order time in the session's time preferences, inserts the
   * record, clears the restocked out-of-stock entries, refreshes the pending count and moves on.
   * Submit stays disabled on success because the activity finishes; without a fix or on an
   * exception it is enabled again.
   */
  public void saveOrder(String orderString) {
    submitButton.setEnabled(false);
    try {
      // Locale.US MEDIUM date-time, the same format markRestocked tries first when reading
      // out-of-stock dates.
      String orderTime = DateFormat.getDateTimeInstance(
              DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());

      if(locationHelper.getLocation()!=null) {
        String latitude = String.valueOf(locationHelper.getLatitude());
        String longitude = String.valueOf(locationHelper.getLongitude());



        // Each empty value becomes a fixed placeholder, so no field of the record is blank; for
        // example an empty city is written as "emptyCity". userId, city, storeName and the
        // customer values are fields, so a placeholder stays for the rest of the screen's life.
        if (TextUtils.isEmpty(latitude)) {
          latitude = "emptyLoc";
        }
        if (TextUtils.isEmpty(longitude)) {
          longitude = "emptyLog";
        }
        if (TextUtils.isEmpty(userId)) {
          userId = "emptyId";
        }
        if (TextUtils.isEmpty(city)) {
          city = "emptyCity";
        }
        if (TextUtils.isEmpty(storeName)) {
          storeName = "emptyStore";
        }
        if (TextUtils.isEmpty(customerName)) {
          customerName = "emptyName";
        }
        if (TextUtils.isEmpty(customerPhone)) {
          customerPhone = "emptyPhone";
        }
        if (TextUtils.isEmpty(orderString)) {
          orderString = "emptyJson";
        }
        if (TextUtils.isEmpty(currentMonth)) {
          currentMonth = "emptyMonth";
        }
        if (TextUtils.isEmpty(loggedInUserName)) {
          loggedInUserName = "emptyloggedInUserName";
        }


        //Time
        Date now = new Date();
        System.out.println("Current time => " + now);

        // 12-hour time with an AM/PM marker in the default locale, saved under "time".
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String formattedTime = currentTime.format(now);

        // Day, short month name and four-digit year, saved under "date".
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(now);

        System.out.println("currentDateTimeString => " + formattedTime);
        System.out.println("formattedDate => " + formattedDate);




        // Field order is user, city, store, customer name, logged-in user, phone, order JSON,
        // order time, month, year, the type "restock", latitude and longitude, all joined with ",
        // ". The order JSON has two keys, so it carries commas of its own.
        final String newRecord = new StringBuilder().append(userId).append(", ")
                .append(city).append(", ").append(storeName)
                .append(", ").append(customerName)
                .append(", ").append(loggedInUserName)
                .append(", ").append(customerPhone)
                .append(", ").append(orderString)
                .append(", ").append(orderTime)
                .append(", ").append(currentMonth)
                .append(", ").append(currentYear)
                .append(", ").append("restock")
                .append(", ").append(latitude)
                .append(", ").append(longitude).toString();

        sessionManager.timeEditor.putString("time",formattedTime);
        sessionManager.timeEditor.putString("date",formattedDate);
        sessionManager.timeEditor.putString("dateTime",orderTime);
        sessionManager.timeEditor.commit();
        sessionManager.timeEditor.apply();

        // The record is inserted before pendingRestockCount is recounted, so the new restock is included in
        // the count.
        dataStore.insertRestock(newRecord);
        // Uses the store name as possibly replaced above, so an empty store is looked up as
        // "emptyStore".
        markRestocked(orderString, storeName);
        ProductCatalog.pendingRestockCount =dataStore.getEntryCount("daystart")
                +dataStore.getEntryCount("restock");
        Toast.makeText(ResAddItemScreen.this, "Order is saved successfull. Please connect to internet to saved on server!",Toast.LENGTH_SHORT).show();
        // goToNextScreen finishes the activity; the progress view is stopped after the next screen
        // has been started.
        goToNextScreen();
        progressView.stopAnimation();
        progressView.setVisibility(View.INVISIBLE);
      }
      else{
        // The progress view is stopped and submit enabled while the GPS dialog is open, so the
        // user can submit again after turning location on.
        showGpsDialog();
        progressView.stopAnimation();
        progressView.setVisibility(View.INVISIBLE);
        submitButton.setEnabled(true);
      }
    }catch(Exception e) {
      // Any exception from building or storing the record ends here: the user sees a connection
      // toast, submit is enabled again and the stack trace is pushed with the stored user id and
      // name.
      Log.d("Exception","---"+e.getMessage());
      e.printStackTrace();
      Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
      progressView.stopAnimation();
      progressView.setVisibility(View.INVISIBLE);
      submitButton.setEnabled(true);
      String distAgencyName = prefs.getString("name", "N/A");
      String userId=prefs.getString("uId","N/A");
      remoteService.pushError(Log.getStackTraceString(e),userId,distAgencyName
              ,requestQueue);


    }
  }

  /**
   * Looks up the brand's SKU list and passes it to showCheckboxes as an array. A brand missing
   * from brandSkus makes get return null and toArray throw NullPointerException. The cast holds
   * because Gson builds a List as an ArrayList and the default branch in init puts ArrayLists.
   */
  public void loadBrandSkus(String bs) {
    //this method collects the Skus related to a specific brand

    ArrayList<String> sku_list = (ArrayList<String>)brandSkus.get(bs);
    String[] SKUS = sku_list.toArray(new String[sku_list.size()]);
    showCheckboxes(SKUS);

  }

  /**
   * Rebuilds items from ProductCatalog.orderItems, one "tracking, sender, reference" line per
   * entry in list order. For an InterceptedItem filled the way collectSelectedItems fills it, the
   * line reads brand, SKU label and "Count-1", the shape the submit parser expects.
   */
  public void buildItemStrings() {
    //this is store items structed in plain old java packet object to string
    //so its can be converted to a json packet later on.

    items.clear();
    // items is cleared just before this loop, so repeated submits do not duplicate lines.
    for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {
      String itemId = ProductCatalog.orderItems.get(i).getTrackingNumber();
      String item = ProductCatalog.orderItems.get(i).getSenderName();
      String brand = ProductCatalog.orderItems.get(i).getReferenceNumber();
      items.add(itemId+", "+item+", "+brand);
    }


  }

  /**
   * Walks every row in checkboxGrid and reads only the middle picker, the one showCheckboxes
   * leaves visible with range 0 to 1. A row set to 1 becomes an InterceptedItem with the brand as
   * tracking number, the SKU label as sender name, "Count-1" as reference and 1 as pages; rows at
   * 0 are skipped.
   */
  public void collectSelectedItems() {
    //this method Collects the selected item from the list
    // once construct a plain old java object and fill it with the data.


    for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
      View view = checkboxGrid.getChildAt(i);
      NumberPicker numberPickerCount = (NumberPicker) view.findViewById(R.id.number_picker_custom);
      NumberPicker numberPickerCount2 = (NumberPicker) view.findViewById(R.id.number_picker_custom1);
      NumberPicker numberPickerCount3 = (NumberPicker) view.findViewById(R.id.number_picker_custom2);
      // Reassigns the shared skuLabel field to this row's label, so after the loop it points at
      // the last row.
      skuLabel = (TextView) view.findViewById(R.id.skuLabel);
      currentItem=new InterceptedItem();

      if(numberPickerCount2.getValue()!=0) {
        String itemComplete = skuLabel.getText().toString() + ", Count, " + numberPickerCount2.getValue();
        currentItem.setTrackingNumber(currentBrand);
        currentItem.setSenderName(skuLabel.getText().toString());
        // The submit handler splits this on "-" to get the count, so the prefix must stay without
        // a dash of its own.
        currentItem.setReferenceNumber("Count-" + numberPickerCount2.getValue());
        currentItem.setPages(numberPickerCount2.getValue());
        selectedItems.add(currentItem);
      }


    }
  }

  /**
   * Loads the catalog, session and intent data and binds the views. The "ranges" preference is a
   * JSON array of brand names, and ProductCatalog.categories is used when it is missing.
   */
  public void init() {
    ProductCatalog.currentActivity = this;
    sessionManager = PreferenceManager2.getInstance(this);
    String skus = sessionManager.itemPrefs.getString("skus", "N/A");
    String ranges = sessionManager.itemPrefs.getString("ranges", "N/A");
    String rangesCompetitor = sessionManager.itemPrefs.getString("rangesCompetitor", "N/A");
    brandSkus = new HashMap<>();
    brands = new String[0];
    // Without saved SKUs every category gets its own copy of the same default product list.
    if (skus.equals("N/A")) {
      String[] defaultSkus = ProductCatalog.dipittProductNames;
      for (String category : ProductCatalog.categories)
        brandSkus.put(category, new ArrayList<>(Arrays.asList(defaultSkus)));
    } else {
      // Replaces the map built above with the saved brand-to-SKU map.
      brandSkus = new Gson().fromJson(skus, new TypeToken<Map<String, List<String>>>() {}.getType());
    }
    if (!rangesCompetitor.equals("N/A")) {
      Map<String, List<String>> competitorSkus = new Gson().fromJson(rangesCompetitor,
              new TypeToken<Map<String, List<String>>>() {}.getType());
    }
    // brands feeds setupBrandSpinner, so it must be set before that call below.
    if (ranges.equals("N/A")) {
      brands = ProductCatalog.categories;
    } else {
      Gson gson = new Gson();
      Type type = new TypeToken<ArrayList<String>>() {}.getType();
      ArrayList<String> rangeList = gson.fromJson(ranges, type);
      brands = rangeList.toArray(new String[rangeList.size()]);
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefsEditor = prefs.edit();
    locationHelper = new LocationHelper(this);
    String savedUserId = prefs.getString("uId", "N/A");
    String savedCity = prefs.getString("city", "N/A");
    String savedStore = prefs.getString("store", "N/A");
    String savedDistributorNumber = prefs.getString("distributorNumber", "N/A");
    loggedInUserName = prefs.getString("name", "N/A");
    // Full month name in the default locale; saveOrder writes it into each record.
    monthFormat = new SimpleDateFormat("MMMM");
    currentDate = new Date();
    currentMonth = String.valueOf(monthFormat.format(currentDate));
    // Also used below to cut the formatted date at the year.
    currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    requestQueue = Volley.newRequestQueue(this);
    dataStore = new TapalDatabaseHelper(this);
    remoteService = new ServerApi();
    sessionManager = PreferenceManager2.getInstance(this);
    items = new ArrayList<>();
    Intent intent = getIntent();
    customerName = intent.getStringExtra("name");
    customerPhone = intent.getStringExtra("phone");
    customerRange = intent.getStringExtra("range");
    userId = savedUserId;
    city = savedCity;
    storeName = savedStore;
    distributorNumber = savedDistributorNumber;
    selectedItems = new ArrayList<>();
    brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
    brandSpinner.bringToFront();
    regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
    boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
    headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
    headerLayout.bringToFront();
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    scrollView.bringToFront();
    checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
    checkboxGrid.bringToFront();
    // The SKU area stays hidden until a brand is picked and showCheckboxes reveals it.
    scrollView.setVisibility(View.INVISIBLE);
    headerLayout.setVisibility(View.INVISIBLE);
    checkboxGrid.setVisibility(View.INVISIBLE);
    inflater = LayoutInflater.from(this);
    // Needs brands, brandSpinner, inflater and regularFont, all set above.
    setupBrandSpinner();
    sideBarLayout = (RelativeLayout) findViewById(R.id.sideBar);
    itemListView = (ListView) findViewById(R.id.listView);
    progressView = (CircularProgressView) findViewById(R.id.progress_view);
    toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
    headerText = (TextView) findViewById(R.id.textHeader);
    headerImageView = (ImageView) findViewById(R.id.headerImage);
    itemText = (TextView) findViewById(R.id.txtItem);
    emptyText = (TextView) findViewById(R.id.txtEmpty);
    rangeText = (TextView) findViewById(R.id.range);
    addItemButton = (Button) findViewById(R.id.addItem);
    submitButton = (Button) findViewById(R.id.submitBtn);
    dateLabel = (TextView) findViewById(R.id.userName);
    phoneLabel = (TextView) findViewById(R.id.phoneNo);
    headerRightImage = (ImageView) findViewById(R.id.headerRightImage);
    proceedButton = (Button) findViewById(R.id.proceedNext);
    // Proceed stays hidden and disabled unless onCreate finds the check-in flow.
    proceedButton.setVisibility(View.GONE);
    proceedButton.setEnabled(false);
    // Submit appears only after Add has collected at least one item.
    submitButton.setVisibility(View.GONE);
    headerRightImage.bringToFront();
    dateLabel.bringToFront();
    phoneLabel.bringToFront();
    toolbarLayout.bringToFront();
    submitButton.bringToFront();
    itemText.bringToFront();
    emptyText.bringToFront();
    sideBarLayout.bringToFront();
    itemListView.bringToFront();
    headerImageView.bringToFront();
    headerText.bringToFront();
    rangeText.bringToFront();
    addItemButton.bringToFront();
    progressView.bringToFront();
    progressView.setVisibility(View.INVISIBLE);
    headerText.setTypeface(boldFont);
    rangeText.setTypeface(boldFont);
    itemText.setTypeface(boldFont);
    emptyText.setTypeface(regularFont);
    addItemButton.setTypeface(boldFont);
    submitButton.setTypeface(boldFont);
    proceedButton.setTypeface(boldFont);
    dateLabel.setTypeface(regularFont);
    phoneLabel.setTypeface(regularFont);
    // date label shows the date part followed by the year
    String dateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
    // Locale.US puts the year as the third space-separated token, as in "MMM d, yyyy h:mm:ss a",
    // whatever the device language. The text before the year is kept and the year appended, which
    // drops the time.
    String yearPart = dateTime.split(" ")[2];
    String dateText = dateTime.split(currentYear)[0].concat(yearPart);
    dateLabel.setText(Html.fromHtml("<b>Date: </b>" + dateText));
    phoneLabel.setText(Html.fromHtml("<b>Recording Day Restock </b>"));
  }

  /**
   * For every SKU recorded for this store whose name is an "ItemName" of the order JSON, this
   * takes the last entry in the map's iteration order. It parses that entry's date and records the
   * elapsed time under the SKU's code, then deletes only that entry. A SKU name contained in
   * another SKU's name does not match. If both date formats fail, the outer catch ends the loop
   * and no message is built.
   */
  public void markRestocked(String json,String storeName) {
    //removes the item from database

    try {
      // Fallback pattern in which T and Z are literal characters, so such a time is read in the
      // default time zone rather than as UTC.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      Map<String, String> durations = new HashMap<>();
      // Each SKU the database lists as out of stock for this store is checked against the order
      // JSON.
      for (String sku : dataStore.getCurrentlyOOSProducts(storeName)) {
        if (json.contains("\"ItemName\":\"" + sku + "\"")) {
          Map<Integer, String> data = dataStore.getCurrentlyOOSIds(sku, storeName);
          Date enteredDate = null;
          Integer enteredId = null;
          for (Map.Entry<Integer, String> entry : data.entrySet()) {
            // Created per entry; it is the same Locale.US MEDIUM format saveOrder uses for its own
            // timestamps.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
            try {
              enteredDate = dateFormat.parse(entry.getValue());
              enteredId = entry.getKey();
            } catch (Exception e) {
              e.printStackTrace();
              // pushError for the first failure is only reached when this second parse succeeds;
              // if it throws, the outer catch takes over.
              enteredDate = sdf.parse(entry.getValue());
              enteredId = entry.getKey();
              String distAgencyName = prefs.getString("name", "N/A");
              String userId=prefs.getString("uId","N/A");
              remoteService.pushError(Log.getStackTraceString(e),userId,distAgencyName
                      ,requestQueue);
            }
          }
          // Keyed by the SKU's code from ProductCatalog.skuCodes; a SKU without a code puts a null
          // key, which HashMap allows. A SKU with no stored entries passes null to formatElapsed.
          durations.put(ProductCatalog.skuCodes.get(sku),
                  TimeFormatter.formatElapsed(
                          enteredDate != null ? enteredDate.toString() : null));
          dataStore.deleteCurrentlyOOS(enteredId);
        }
      }
      // sendRestockMessage runs only when at least one SKU matched.
      if (!durations.isEmpty()) {
        sendRestockMessage(durations);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "markRestocked: error message [" + e.getMessage() +"]");
      String distAgencyName = prefs.getString("name", "N/A");
      String userId=prefs.getString("uId","N/A");
      remoteService.pushError(Log.getStackTraceString(e),userId,distAgencyName
              ,requestQueue);
    }
  }


  /**
   * Empties the shared orderItems list and gives ProductCatalog a new one, so the next screen
   * starts with no items, then opens the next screen with CLEAR_TOP and finishes this one.
   */
  public void goToNextScreen() {
    //this method redirects to next screen
    ProductCatalog.orderItems.clear();
    ProductCatalog.orderItems=null;
    ProductCatalog.orderItems=new ArrayList<>();
    itemsLoaded = false;
    Intent intent=null;
    // redirect to out of stock checkIn if user initiated that process

    if (checkInFlow) {
      intent = new Intent(this, OutOfStockAddItemScreen.class);
      intent.putExtra("checkIn",true);
    } else {
      intent = new Intent(this, CustomerScreen.class);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();


  }

  /**
   * Reveals the SKU area, puts a fresh header in headerLayout and rebuilds checkboxGrid with one
   * row per SKU that is in the store's out-of-stock list; other SKUs get no row. Only the middle
   * picker of each row is shown, limited to 0 or 1, and the header is relabelled "Count" to match.
   */
  public void showCheckboxes(String[] SKUS) {
    //this method shows the check box to add item


    scrollView.setVisibility(View.VISIBLE);
    headerLayout.setVisibility(View.VISIBLE);
    checkboxGrid.setVisibility(View.VISIBLE);
    addItemButton.setVisibility(View.VISIBLE);
    //*************************** Header *****************************//
    View header = inflater.inflate(R.layout.header_restock, null);
    sachetHeader = (TextView) header.findViewById(R.id.sachet);
    spHeader = (TextView) header.findViewById(R.id.sp);
    dpHeader = (TextView) header.findViewById(R.id.dp);
    sachetHeader.setTypeface(regularFont);
    spHeader.setTypeface(regularFont);
    dpHeader.setTypeface(regularFont);
    headerLayout.removeAllViews();
    headerLayout.addView(header);
    //****************************************************************//
    checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
    checkboxGrid.removeAllViews();
    checkboxGrid.bringToFront();
    rowInflater = LayoutInflater.from(this);
    for (int i = 0; i < SKUS.length; i++) {
      // The out-of-stock list is queried once per SKU in the array.
      if (dataStore.getCurrentlyOOSProducts(storeName).contains(SKUS[i])) {
        View rowView = rowInflater
                .inflate(R.layout.restock_row, null);
        NumberPicker numberPicker = (NumberPicker) rowView.findViewById(R.id.number_picker_custom);
        NumberPicker numberPicker2 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom1);
        NumberPicker numberPicker3 = (NumberPicker) rowView.findViewById(R.id.number_picker_custom2);
        numberPicker.setVisibility(View.INVISIBLE);
        numberPicker3.setVisibility(View.INVISIBLE);
        // The header is only adjusted inside the loop, so when no SKU matches, its columns keep
        // their layout texts and visibility.
        dpHeader.setVisibility(View.INVISIBLE);
        sachetHeader.setVisibility(View.INVISIBLE);
        spHeader.setText("Count");
        numberPicker.setMin(0);
        numberPicker.setValue(0);
        numberPicker2.setMin(0);
        // A maximum of 1 makes each row a yes/no mark; collectSelectedItems adds the row only at
        // 1.
        numberPicker2.setMax(1);
        numberPicker2.setValue(0);
        numberPicker3.setMin(0);
        numberPicker3.setValue(0);
        numberPicker.setValueChangedListener(new ValueChangeListener() {
          @Override
          public void onValueChanged(int i, Direction direction) {
            Log.d("hhhhhh---->",i+"");
          }
        });
        numberPicker2.setValueChangedListener(new ValueChangeListener() {
          @Override
          public void onValueChanged(int i, Direction direction) {
            Log.d("hhhhhh---->",i+"");
          }
        });
        numberPicker3.setValueChangedListener(new ValueChangeListener() {
          @Override
          public void onValueChanged(int i, Direction direction) {
            Log.d("hhhhhh---->",i+"");
          }
        });
        rowView.setBackgroundColor(Color.parseColor("#b4f2f7fa"));
        incrementButton = (Button) rowView.findViewById(R.id.increment);
        decrementButton = (Button) rowView.findViewById(R.id.decrement);
        displayText = (TextView) rowView.findViewById(R.id.display);
        skuLabel = (TextView) rowView.findViewById(R.id.skuLabel);
        incrementButton.setTypeface(boldFont);
        decrementButton.setTypeface(boldFont);
        displayText.setTypeface(boldFont);
        skuLabel.setTypeface(boldFont);
        checkboxGrid.addView(rowView);
        skuLabel.setText(SKUS[i]);
        // Every label and picker is tagged with the whole SKU array, not its own SKU; rows are
        // told apart by their label text.
        skuLabel.setTag(SKUS);
        numberPicker.setTag(SKUS);
        numberPicker2.setTag(SKUS);
        numberPicker3.setTag(SKUS);

      }
    }
  }
  /**
   * Builds a text with the store name, the date and time held in currentDate, which init sets when
   * the screen opens, and one "code for duration," line per entry in HashMap order. The text is
   * written to the log; the only other effect is a "Distributor Number Invalid" toast when
   * distributorNumber is empty, "null" or "N/A".
   */
  public void sendRestockMessage(Map<String, String> durationList) {
    String messageToSend = "";

    for (Map.Entry<String,String> map : durationList.entrySet()) {
      messageToSend = messageToSend
              .concat("\n"+"\t" + map.getKey() + " for " + map.getValue() +",");

      Log.d(TAG, "sendMessage: Product [" + map.getKey() + "] Duration [" + map.getValue() +"]");
    }

    String smsString = "RESTOCK LIST " +
            "\nStore Name :   " + storeName
            +"\nDate : " + DateFormat.getDateInstance().format(currentDate) +
            "\nTime : " + DateFormat.getTimeInstance().format(currentDate) +
            "\nProduct(s) : " + messageToSend;

    Log.d(TAG, "sendMessage: smsString [" + smsString + "]");

    try {
      Log.d(TAG, "sendMessage: mobileNumber : [" + distributorNumber +"]");
      if (TextUtils.isEmpty(distributorNumber) || distributorNumber.equals("")
              || distributorNumber.equals(null) || distributorNumber.equals("null")
              || distributorNumber.equals("N/A")){
        Toast.makeText(ResAddItemScreen.this, "Distributor Number Invalid",Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      Log.e(TAG, "sendMessage: Error [" + Arrays.toString(e.getStackTrace()) +"]");
    }
  }
  /**
   * Offers the system location settings when there is no fix. saveOrder has already stopped the
   * progress view and enabled submit before showing this, so Cancel repeats that and Settings
   * leaves it as it is.
   */
  public void showGpsDialog(){
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ResAddItemScreen.this);
    alertDialog.setTitle("GPS is settings");
    alertDialog
            .setMessage("GPS is not enabled. Do you want to go to settings menu?");
    alertDialog.setPositiveButton("Settings",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
              }
            });
    alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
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
   * Fills a new BrandAdapter with brands plus a trailing "Select Brand" entry and sets a listener
   * that loads the chosen brand's SKUs. Add calls this again, which replaces the adapter and
   * resets the spinner for the next brand.
   */
  public void setupBrandSpinner() {
    //this method populates the brand in spinner


    BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
    adapter.addAll(brands);

    adapter.add("Select Brand");
    brandSpinner.setAdapter(adapter);
    brandSpinner.setSelection(adapter.getCount());

    brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        ((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) arg0.getChildAt(0)).setTextSize(20);
        ((TextView) arg0.getChildAt(0)).setTypeface(regularFont);
        // The hint entry is recognised by reference against the literal added above; any other
        // selection becomes currentBrand, loads its SKUs and is kept as selectedBrand.
        if (brandSpinner.getSelectedItem() != "Select Brand") {
          currentBrand=brandSpinner.getSelectedItem().toString();
          loadBrandSkus(brandSpinner.getSelectedItem().toString());
          selectedBrand = brandSpinner.getSelectedItem().toString();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }

    });
  }


  @Override
  public void onBackPressed() {
    Intent intent=null;
    Log.d(TAG, "onBackPressed: checkInFlow [" + checkInFlow +"]");
    if (checkInFlow) {
      intent = new Intent(this, OutOfStockAddItemScreen.class);
      intent.putExtra("checkIn",true);
    } else {
      intent = new Intent(this, CustomerScreen.class);
    }
    startActivity(intent);
    finish();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_item_tertiary);
    getSupportActionBar().hide();

    sessionManager = PreferenceManager2.getInstance(this);
    sessionManager.scheduleCheckoutAlarm(this);
    serviceState=sessionManager.checkOutPrefs.getString("service","N/A");
    categoryItems = new HashMap<>();
    // A stored "service" state sends the user to login in a new cleared task and clears
    // checkOutPrefs; onResume repeats this check.
    if (serviceState.equals("service")) {
      Intent intent = new Intent(this, LoginScreen.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      sessionManager.checkOutEditor.clear();
      sessionManager.checkOutEditor.commit();
      sessionManager.checkOutEditor.apply();
      finish();
      finishAffinity();
    }

    Intent intent = getIntent();
    Log.d(TAG, "onCreate: checkIn : [" + intent.getBooleanExtra("checkIn", false) +"]");
    if(intent.getBooleanExtra("checkIn", false) == true){
      checkInFlow=true;
    }

    // initialize the components

    init();


    if(checkInFlow){
      proceedButton.setEnabled(true);
      proceedButton.setVisibility(View.VISIBLE);
    }

    // Proceed is the check-in route back to OutOfStockAddItemScreen, through onBackPressed.
    proceedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    // Starts hidden; when visible, a tap opens the popup with the checkout item.
    headerRightImage.setVisibility(View.INVISIBLE);

    headerRightImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPopup(view);
      }
    });

    // Collects the picked rows; with any items the list is shown, submit appears, the grid and
    // header hide and the spinner is reset. The button is disabled while this runs and enabled
    // again either way.
    addItemButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        proceedButton.setVisibility(View.GONE);
        addItemButton.setEnabled(false);
        collectSelectedItems();
        // selectedItems keeps earlier additions, so after one successful Add this check passes
        // even if every row is now at 0.
        if (selectedItems.size() != 0) {
          itemAdapter = new ItemListAdapter(ResAddItemScreen.this, selectedItems,false);
          itemListView.setAdapter(itemAdapter);
          submitButton.setVisibility(View.VISIBLE);
          checkboxGrid.setVisibility(View.INVISIBLE);
          headerLayout.setVisibility(View.INVISIBLE);
          emptyText.setVisibility(View.INVISIBLE);
          setupBrandSpinner();
          addItemButton.setVisibility(View.INVISIBLE);
        } else {
          Toast.makeText(ResAddItemScreen.this, "Please enter count !", Toast.LENGTH_SHORT).show();
        }
        addItemButton.setEnabled(true);
      }
    });


    // Builds the order JSON and hands it to saveOrder; it runs only when
    // checkAndRequestPermissions returns true, and otherwise this handler does nothing more.
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (sessionManager.checkAndRequestPermissions(ResAddItemScreen.this)) {
          proceedButton.setVisibility(View.GONE);
          submitButton.setEnabled(false);
          itemsLoaded = false;
          progressView.setVisibility(View.VISIBLE);
          progressView.startAnimation();

          JSONObject jsonObject = new JSONObject();

          if (!itemsLoaded) {

            buildItemStrings();
          }
          itemsLoaded =true;
          // Each tap groups the items afresh, so a retried submit does not list them twice.
          categoryItems.clear();
          // With no lines the user is told to add items, the empty label shows and submit is
          // enabled again.
          if(items.size()!=0){
            try {
              JSONObject lastCategoryObject = new JSONObject();

              JSONArray list = new JSONArray();
              JSONArray itemList = new JSONArray();

              for (int i = 0; i < items.size(); i++) {
                if(items.size()!=0){

                  // Splits on ", ": part 0 is the tracking number used as category, part 1 the
                  // item name.
                  String[] item = items.get(i).split(", ");
                  String category = item[0];
                  String itemName = item[1];

                  // Strips "category," and then "itemName," from the line so only the count part
                  // is left. For "BrandX, SKU A, Count-1" this leaves "  Count-1", which splits
                  // into a single part, so countLabel is "Count" and countValue is "1". Both names are
                  // matched literally, so this yields one part only when the names contain no commas.
                  List<String> countList = Arrays.asList(items.get(i).replaceFirst(Pattern.quote(category + ","), "")
                          .replaceFirst(Pattern.quote(itemName +","), "").split(","));
                  JSONObject itemObject;
                  // The first item of a category starts a new array and later ones are appended to
                  // the stored array, so each category maps to all its items in list order; both
                  // branches build the item object the same way.
                  if (!categoryItems.containsKey(category) ) {
                    JSONArray itemArray = new JSONArray();
                    itemObject = new JSONObject();

                    JSONArray typeArray = new JSONArray();
                    JSONObject typeCountObject = new JSONObject();
                    // When the count part does not split into exactly one piece, itemObject stays
                    // empty and is added as {}; those are removed after grouping.
                    if (countList.size() == 1) {
                      String countLabel = countList.get(0).split("-")[0].replace(" ", "");
                      String countValue = countList.get(0).split("-")[1];
                      typeCountObject.put("type",category);
                      typeCountObject.put("count", countValue);
                      typeArray.put(typeCountObject);
                      itemObject.put("ItemName", itemName);
                      itemObject.put("count", countValue);
                    }
                    itemArray.put(itemObject);
                    categoryItems.put(category, itemArray );
                  } else {
                    JSONArray itemArray = categoryItems.get(category);


                    itemObject = new JSONObject();

                    JSONArray typeArray = new JSONArray();
                    JSONObject typeCountObject = new JSONObject();
                    if (countList.size() == 1) {
                      String countLabel = countList.get(0).split("-")[0].replace(" ", "");
                      String countValue = countList.get(0).split("-")[1];
                      typeCountObject.put("type", category);
                      typeCountObject.put("count", countValue);
                      typeArray.put(typeCountObject);
                      itemObject.put("ItemName", itemName);
                      itemObject.put("count", countValue);
                    }
                    itemArray.put(itemObject);
                    categoryItems.put(category, itemArray );
                  }
                  itemList.put(itemObject);

                  lastCategoryObject.put("productCategory", category);
                  lastCategoryObject.put("itemList", itemList);

                }
                else{
                  Log.d("Do Nothing", "---");
                }
              }

              // Categories come out in HashMap order, not in the order they first appeared; each
              // becomes an object with "itemList" and "productCategory".
              for (Map.Entry<String, JSONArray> entry : categoryItems.entrySet()) {
                JSONObject categoryObject = new JSONObject();
                categoryObject.put("itemList", entry.getValue());
                categoryObject.put("productCategory", entry.getKey());

                list.put(categoryObject);
              }

              String json = list.toString();
              // Removes empty objects as text together with the comma before or after them, so
              // [{},{"count":"1"}] becomes [{"count":"1"}]. An array whose only element is {} has
              // no such comma and keeps it.
              json = json.replace("{},", "").replace(",{}", "");
              JSONArray itemsArray = new JSONArray(json);
              // CompanyName is the "range" extra from the intent.
              jsonObject.put("CompanyName",customerRange);
              jsonObject.put("items", itemsArray);
            } catch (Exception e) {
              // A JSON error shows a toast, enables submit, reports the trace and returns before
              // saveOrder.
              e.printStackTrace();
              Log.d("replace3","----"+e.getMessage());
              Toast.makeText(ResAddItemScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
              progressView.stopAnimation();
              progressView.setVisibility(View.INVISIBLE);
              submitButton.setEnabled(true);
              String distAgencyName = prefs.getString("name", "N/A");
              String userId=prefs.getString("uId","N/A");
              remoteService.pushError(Log.getStackTraceString(e),userId,distAgencyName
                      ,requestQueue);
              return;
            }
            saveOrder(jsonObject.toString());
          }
          else{
            Toast.makeText(ResAddItemScreen.this, "Please add item to your list", Toast.LENGTH_SHORT).show();
            emptyText.setVisibility(View.VISIBLE);
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);

          }
        }
      }

    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    Log.d("Login","Permission callback called-------");
    if (requestCode == MY_PERMISSIONS_REQUEST_USER_INFO) {
      Map<String, Integer> perms = new HashMap<>();
      // Initial
      perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
      perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
      perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
      perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
      perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
      // Fill with results
      if (grantResults.length > 0) {
        // Indexes grantResults by the permissions array, which Android fills to the same length.
        for (int i = 0; i < permissions.length; i++)
          perms.put(permissions[i], grantResults[i]);
        // Check that all requested permissions were granted
        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          Log.d("Login", "sms & location services permission granted");

        } else {
          Log.d("Login", "Some permissions are not granted ask again ");

          // permission was denied without "never ask again", so explain and ask again
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                  || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                  || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                  || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            sessionManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which){
                  case DialogInterface.BUTTON_POSITIVE:
                    sessionManager.checkAndRequestPermissions(ResAddItemScreen.this);
                    break;

                  case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }

              }
            },ResAddItemScreen.this);


          } else {

            // permission was denied with "never ask again", so point the user to settings
            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

          }
        }
      }
    }

  }


  @Override
  protected void onResume() {
    super.onResume();
    sessionManager = PreferenceManager2.getInstance(this);
    serviceState=sessionManager.checkOutPrefs.getString("service","N/A");
    if (serviceState.equals("service")) {
      Intent intent = new Intent(this, LoginScreen.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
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
   * Inflates option_menu2 into a popup anchored at the tapped view; the listener set after show
   * still receives the click.
   */
  public void showPopup(View v) {

    PopupMenu popup= new PopupMenu(this, v);
    popup.getMenuInflater().inflate(R.menu.option_menu2, popup.getMenu());
    popup.show();
    popup.setOnMenuItemClickListener(menuListener);


  }

  /**
   * Only the logout item is handled, by asking for confirmation before submitRestock; other items
   * return false.
   */
  PopupMenu.OnMenuItemClickListener menuListener=new PopupMenu.OnMenuItemClickListener(){
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      switch(item.getItemId()) {
        case R.id.logout:
          confirmSubmit("Do you want to checkout ?");
          return true;

        default:
          return false;
      }
    }
  };
}
