/*
 * Shows one editable price row for each item in the competitor price map saved in the
 * "competitorPrice" preferences, then lets the user either submit the prices to the server or
 * skip, and opens the next screen. onCreate calls setUpScreen, which reads preferences and intent
 * extras and builds the rows through populateRows. Submitting goes through a permission check and
 * a confirm dialog to submitPrices, which serializes the rows with collectPrices, sends them
 * through serverApi and polls for the reply. Skip and a successful submit pick the next screen by
 * the same elapsed-hours rule on restockMsgTime, store the current time under "RestockMsgTime" and
 * reset "check". onCreate and onResume both send the user to LoginScreen and clear the check-out
 * preferences when the "service" flag is set.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitorPriceScreen extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences productPrice;
    private SharedPreferences competitorPrice;
    private SharedPreferences.Editor testEditor;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences.Editor competitorPriceEditor;
    /**
     * Item name to price, parsed in setUpScreen from the "priceMap" JSON in the "prodPrice"
     * preferences.
     */
    Map<String, Integer> prices;
    /**
     * Item name to the last stored competitor price; this map drives the rows. As a HashMap it
     * does not keep the stored JSON order, so rows appear in hash order.
     */
    Map<String, Integer> map;
    Button addItemButton;
    Button skipItemButton;
    /**
     * collectPrices reassigns skuLabel and priceInput to each row's views in turn, so after a pass
     * they point at the last row it read.
     */
    TextView skuLabel;
    EditText priceInput;
    String personName;
    String userId;
    String timestamp;
    String city;
    String storeName;
    RequestQueue requestQueue;
    ServerApi serverApi;
    CircularProgressView progressView;
    /**
     * Taken from the "RestockMsgTime" intent extra and parsed with Date(String); empty, "N/A",
     * "null" or text containing "restockMsgTime" count as no usable time.
     */
    String restockMsgTime;
    PreferenceManager2 permissionHelper;
    LocationHelper locationHelper;
    LinearLayout checkboxGrid;
    Typeface regularFont;
    Typeface boldFont;
    RelativeLayout toolbar;
    TextView headerText;
    ImageView headerImage;
    LinearLayout headerLayout;
    ScrollView scrollView;
    /**
     * JSON array text built by collectPrices; it is sent to the server and, after a "success"
     * reply, saved as the new competitor map.
     */
    String priceJson;
    TapalDatabaseHelper stockHelper;
    LayoutInflater inflater;
    DateFormat dateFormat;
    String month;
    String year;
    Date currentDate;
    /**
     * Set to true when R.bool.isTablet is false; it selects ResAddItemScreenMob over
     * ResAddItemScreen.
     */
    boolean isMobile = false;
    /**
     * Kept as a string. setUpScreen overrides it only when the "isFromLoginScreen" extra is
     * present, and any value but "true" sends both skip and submit straight to CustomerScreen with
     * no extras.
     */
    String fromLoginScreen = "true";
    String serviceState;

    /**
     * Walks every child row of checkboxGrid in display order and writes one {itemName, price}
     * object per row, with both values as the typed text. Rows "Tea A" 120 and "Tea B" 95 give
     * [{"itemName":"Tea A","price":"120"},{"itemName":"Tea B","price":"95"}]. With no rows
     * priceJson becomes "[]" and the result is true.
     */
    public boolean collectPrices() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
                View rowView = checkboxGrid.getChildAt(i);
                priceInput = rowView.findViewById(R.id.editPrice);
                skuLabel = rowView.findViewById(R.id.skuLabel);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemName", skuLabel.getText().toString());
                // One empty price field ends the walk with false before priceJson is assigned;
                // submitPrices then shows "Please fill all prices".
                if (TextUtils.isEmpty(priceInput.getText())) {
                    return false;
                }
                jsonObject.put("price", priceInput.getText().toString());
                jsonArray.put(jsonObject);
            }
            priceJson = jsonArray.toString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String name = prefs.getString("name", "N/A");
            String uId = prefs.getString("uId", "N/A");
            serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitor_price_screen);
        // permissionHelper is fetched before the service check because that check reads its
        // checkOutPrefs.
        getSupportActionBar().hide();
        permissionHelper = PreferenceManager2.getInstance(this);
        // Check if the device is a tablet or mobile
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones are locked to portrait, and isMobile records the phone case for the routing
            // below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isMobile = true;
        }
        serviceState = permissionHelper.checkOutPrefs.getString("service", "N/A");
        // If service state is "service", navigate back to LoginScreen
        if (serviceState.equals("service")) {
            Intent intent = new Intent(this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Clearing the check-out preferences here means the "service" flag is gone when
            // LoginScreen runs.
            permissionHelper.checkOutEditor.clear();
            permissionHelper.checkOutEditor.commit();
            permissionHelper.checkOutEditor.apply();
            finish();
            finishAffinity();
        }
        // setUpScreen must run before the listeners are set, because it assigns addItemButton and
        // skipItemButton. If it fails before they are found, setting the listeners throws and the
        // catch below reports it.
        setUpScreen();
        try {
            // The confirm dialog opens only when checkAndRequestPermissions returns true for this
            // activity.
            addItemButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Check if necessary permissions are granted
                    if (permissionHelper.checkAndRequestPermissions(CompetitorPriceScreen.this)) {
                        // Show confirmation dialog
                        showConfirmDialog("Are you sure to submit");
                    }
                }
            });
            // Skipping sends no prices and leaves the stored competitor map alone. It only routes
            // onward and makes the same preference updates as a successful submit.
            skipItemButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    // This timestamp uses the device's default locale, unlike the Locale.US format
                    // used when submitting.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    timestamp = dateFormat.format(new Date());
                    Intent intent;
                    // Three routes: from login with a usable restockMsgTime uses the 20-hour rule,
                    // from login without one goes to a restock screen, and otherwise
                    // CustomerScreen opens.
                    if (fromLoginScreen.equals("true")) {
                        if (!TextUtils.isEmpty(restockMsgTime) && !restockMsgTime.equals("N/A") && !restockMsgTime.equals("null") && !restockMsgTime.contains("restockMsgTime")) {
                            Date date = new Date();
                            try {
                                // Date(String) throws IllegalArgumentException on text it cannot
                                // parse; the catch below then falls back to CustomerScreen and
                                // reports the error.
                                Date dateTwo = new Date(restockMsgTime);
                                // The hours elapsed since the stored time are compared. For
                                // example, 23:00 yesterday to 22:00 today is 23 hours and opens
                                // the restock flow, while 2 hours go to CustomerScreen.
                                if ((date.getTime() - dateTwo.getTime()) / 3600000 >= 20) {
                                    // A non-empty result from getCurrentlyOOSProducts for this
                                    // store opens the phone or tablet restock screen; an empty one
                                    // opens OutOfStockAddItemScreen.
                                    if (!stockHelper.getCurrentlyOOSProducts(storeName).isEmpty()) {
                                        if (isMobile) {
                                            intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreenMob.class);
                                        } else {
                                            intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreen.class);
                                        }
                                    } else {
                                        intent = new Intent(CompetitorPriceScreen.this, OutOfStockAddItemScreen.class);
                                    }
                                    // "checkIn" is set only on the 20-hour branch, whichever of
                                    // the three screens it picked.
                                    intent.putExtra("checkIn", true);
                                } else {
                                    intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                                Log.e("CompetitorPriceScreen", "run: Exception [" + e.getMessage() + "]");
                                String name = prefs.getString("name", "N/A");
                                String uId = prefs.getString("uId", "N/A");
                                serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
                            }
                        } else {
                            // With no usable stored time the restock screen opens at once, without
                            // the "checkIn" extra and without checking the store's products.
                            if (isMobile) {
                                intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreenMob.class);
                            } else {
                                intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreen.class);
                            }
                        }
                        // Only the from-login routes get these extras, including CustomerScreen
                        // when it is chosen there.
                        intent.putExtra("name", personName);
                        intent.putExtra("uId", userId);
                        intent.putExtra("time", timestamp);
                        intent.putExtra("city", city);
                        intent.putExtra("store", storeName);
                    } else {
                        intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                    }
                    // The time is stored in Date.toString() form so that Date(String) can parse it
                    // later. "check" in the "test" preferences is reset on both the skip and the
                    // submit path.
                    prefsEditor.putString("RestockMsgTime", new Date().toString());
                    prefsEditor.commit();
                    testEditor.putBoolean("check", false);
                    testEditor.commit();
                    testEditor.apply();
                    // finish removes this screen, so Back from the next screen does not return to
                    // it.
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
            String name = prefs.getString("name", "N/A");
            String uId = prefs.getString("uId", "N/A");
            serverApi.pushError(Log.getStackTraceString(e2), uId, name, requestQueue);
        }
    }

    public void setUpScreen() {
        try {
            // prefs, serverApi and requestQueue are set first because every catch block in this
            // activity reads them to report errors.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            testEditor = getSharedPreferences("test", Context.MODE_PRIVATE).edit();
            prefsEditor = prefs.edit();
            serverApi = new ServerApi();
            locationHelper = new LocationHelper(this);
            requestQueue = Volley.newRequestQueue(this);
            // month is the full month name in the default locale, and year is the four-digit
            // calendar year; both are sent with the submission.
            dateFormat = new SimpleDateFormat("MMMM");
            currentDate = new Date();
            month = dateFormat.format(currentDate);
            year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            toolbar = findViewById(R.id.toolbar);
            headerText = findViewById(R.id.textHeader);
            headerImage = findViewById(R.id.headerImage);
            productPrice = getSharedPreferences("prodPrice", Context.MODE_PRIVATE);
            productPrice.edit();
            competitorPrice = getSharedPreferences("competitorPrice", Context.MODE_PRIVATE);
            competitorPriceEditor = competitorPrice.edit();
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
            addItemButton = findViewById(R.id.addItem);
            skipItemButton = findViewById(R.id.skipItem);
            headerText.setTypeface(boldFont);
            addItemButton.setTypeface(boldFont);
            skipItemButton.setTypeface(boldFont);
            progressView = findViewById(R.id.progress_view);
            progressView.setVisibility(View.INVISIBLE);
            // With no saved map, the default "[]" gives no prices and no rows, and the setup
            // below still runs.
            String jsonStr = productPrice.getString("priceMap", "[]");
            JSONArray jsonArray = new JSONArray(jsonStr);
            prices = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getInt also accepts a numeric string, so a price stored as "120" reads as 120.
                if (jsonObject.get("price") != null) {
                    prices.put(jsonObject.getString("itemName"), jsonObject.getInt("price"));
                } else {
                    prices.put(jsonObject.getString("itemName"), 0);
                }
            }
            String value = competitorPrice.getString("priceMap", "[]");
            JSONArray jsonArray1 = new JSONArray(value);
            map = new HashMap<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                // An empty price string is stored as 0. So {"itemName":"X","price":""} gives X →
                // 0, and "95" gives 95, matching the string form collectPrices writes.
                if (!TextUtils.isEmpty(jsonObject.getString("price"))) {
                    map.put(jsonObject.getString("itemName"), jsonObject.getInt("price"));
                } else {
                    map.put(jsonObject.getString("itemName"), 0);
                }
            }
            stockHelper = new TapalDatabaseHelper(this);
            Intent intent = getIntent();
            personName = intent.getStringExtra("name");
            userId = intent.getStringExtra("uId");
            city = intent.getStringExtra("city");
            storeName = intent.getStringExtra("store");
            // restockMsgTime comes from the launching intent, not from the "RestockMsgTime"
            // preference this screen writes.
            restockMsgTime = intent.getStringExtra("RestockMsgTime");
            // An absent "isFromLoginScreen" extra keeps the default "true".
            if (intent.getStringExtra("isFromLoginScreen") != null) {
                fromLoginScreen = intent.getStringExtra("isFromLoginScreen");
            }
            prefs.getString("RestockMsgTime", "N/A");
            headerLayout = findViewById(R.id.headerLayout);
            headerLayout.bringToFront();
            scrollView = findViewById(R.id.scrollView);
            scrollView.bringToFront();
            checkboxGrid = findViewById(R.id.checkboxGrid);
            checkboxGrid.bringToFront();
            toolbar.bringToFront();
            headerText.bringToFront();
            headerImage.bringToFront();
            // Rows come from the competitor map, not from prices. With no saved competitor map no
            // rows appear, and a submit then sends "[]".
            populateRows(map);
        } catch (Exception e) {
            e.printStackTrace();
            String name = prefs.getString("name", "N/A");
            String uId = prefs.getString("uId", "N/A");
            serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
    }

    /**
     * Removing the existing views first means repeated calls rebuild the grid instead of adding
     * duplicate rows. Each entry inflates one price_row, with the key as its label and the value
     * as its price text. Inflating with a null parent means the row's root layout_* attributes are
     * not applied.
     */
    public void populateRows(Map<String, Integer> map) {
        try {
            checkboxGrid = findViewById(R.id.checkboxGrid);
            checkboxGrid.removeAllViews();
            checkboxGrid.bringToFront();
            inflater = LayoutInflater.from(this);
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                View rowView = inflater.inflate(R.layout.price_row, null);
                TextView skuLabel = rowView.findViewById(R.id.skuLabel);
                EditText priceInput = rowView.findViewById(R.id.editPrice);

                //Setting Typeface
                skuLabel.setTypeface(regularFont);
                priceInput.setTypeface(regularFont);
                skuLabel.bringToFront();
                priceInput.bringToFront();

                skuLabel.setText(entry.getKey());
                // Integer.toString turns a stored 0 into "0", so a zero price already counts as
                // filled in collectPrices.
                priceInput.setText(entry.getValue().toString());
                checkboxGrid.addView(rowView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String name = prefs.getString("name", "N/A");
            String uId = prefs.getString("uId", "N/A");
            serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
    }

    private void submitPrices() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        // Both buttons stay disabled while a submission is pending. Every path except a successful
        // reply turns them back on.
        addItemButton.setEnabled(false);
        skipItemButton.setEnabled(false);
        if (collectPrices()) {
            Toast.makeText(this, "Please wait while your request is processing....", Toast.LENGTH_SHORT).show();
            try {
                if (permissionHelper.isNetworkAvailable()) {
                    // Locale.US keeps the submitted timestamp the same format on every device; the
                    // same value fills both timestamp arguments below.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
                    timestamp = dateFormat.format(new Date());
                    // Empty values are replaced by fixed placeholder words before sending; city
                    // has no placeholder and is passed as it came from the intent.
                    if (TextUtils.isEmpty(userId)) {
                        userId = "emptyId";
                    }
                    if (TextUtils.isEmpty(storeName)) {
                        storeName = "emptyStore";
                    }
                    if (TextUtils.isEmpty(personName)) {
                        personName = "emptyName";
                    }
                    if (TextUtils.isEmpty(month)) {
                        month = "emptyMonth";
                    }
                    if (TextUtils.isEmpty(year)) {
                        year = "emptyYear";
                    }
                    if (TextUtils.isEmpty(priceJson)) {
                        priceJson = "emptyProductPrice";
                    }
                    // Latitude and longitude are whatever locationHelper reports at the moment of
                    // sending, converted to strings.
                    serverApi.fetchCompetitorPrice(userId, personName, storeName, city, month, year, timestamp, String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), timestamp, priceJson, requestQueue);
                    // new Handler() binds to the current thread's looper, here the main thread, so
                    // the runnable can touch views and start activities.
                    Handler handler = new Handler();
                    // getCompetitorPriceResponse is read every 10000 ms until the reply has come.
                    // Anything other than exactly "success" is shown as a connection error and
                    // re-enables the buttons.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            String serverResponse = serverApi.getCompetitorPriceResponse();
                            // A null response reposts the same runnable for another 10000 ms.
                            // There is no retry count, so the screen stays busy until a non-null
                            // value arrives.
                            if (serverResponse == null) {
                                handler.postDelayed(this, 10000);
                                return;
                            }
                            if (serverResponse != null && serverResponse.equals("success")) {
                                String timeStamp = DateFormat.getDateTimeInstance().format(new Date());
                                // Clearing before the put replaces the whole "competitorPrice"
                                // file with only the submitted JSON, so the next visit pre-fills
                                // these values.
                                competitorPriceEditor.clear();
                                competitorPriceEditor.commit();
                                competitorPriceEditor.putString("priceMap", priceJson);
                                competitorPriceEditor.commit();
                                competitorPriceEditor.apply();
                                if (fromLoginScreen.equals("true")) {
                                    if (!TextUtils.isEmpty(restockMsgTime) && !restockMsgTime.equals("N/A") && !restockMsgTime.equals("null") && !restockMsgTime.contains("restockMsgTime")) {
                                        Date date = new Date();
                                        try {
                                            Date dateTwo = new Date(restockMsgTime);
                                            intent = new Intent(CompetitorPriceScreen.this, CompetitorPriceScreen.class);
                                            // This is the same elapsed-hours rule as the skip
                                            // button: 20 hours or more open the restock flow.
                                            if ((date.getTime() - dateTwo.getTime()) / 3600000 >= 20) {
                                                if (!stockHelper.getCurrentlyOOSProducts(storeName).isEmpty()) {
                                                    if (isMobile) {
                                                        intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreenMob.class);
                                                    } else {
                                                        intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreen.class);
                                                    }
                                                } else {
                                                    intent = new Intent(CompetitorPriceScreen.this, OutOfStockAddItemScreen.class);
                                                }
                                                intent.putExtra("checkIn", true);
                                            } else {
                                                intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                                            Log.e("CompetitorPriceScreen", "run: Exception [" + e.getMessage() + "]");
                                            String name = prefs.getString("name", "N/A");
                                            String uId = prefs.getString("uId", "N/A");
                                            serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
                                        }
                                    } else {
                                        if (isMobile) {
                                            intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreenMob.class);
                                        } else {
                                            intent = new Intent(CompetitorPriceScreen.this, ResAddItemScreen.class);
                                        }
                                    }
                                    intent.putExtra("name", personName);
                                    intent.putExtra("uId", userId);
                                    // This extra uses the default-locale timestamp made on
                                    // success, not the Locale.US one sent to the server.
                                    intent.putExtra("time", timeStamp);
                                    intent.putExtra("city", city);
                                    intent.putExtra("store", storeName);
                                } else {
                                    intent = new Intent(CompetitorPriceScreen.this, CustomerScreen.class);
                                }
                                // These preference updates mirror the skip path, so both exits
                                // leave "RestockMsgTime" and "check" in the same state.
                                prefsEditor.putString("RestockMsgTime", new Date().toString());
                                prefsEditor.commit();
                                testEditor.putBoolean("check", false);
                                testEditor.commit();
                                testEditor.apply();
                                startActivity(intent);
                                finish();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                            } else {
                                // A non-null reply other than "success" ends polling and lets the
                                // user try again.
                                Toast.makeText(CompetitorPriceScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                addItemButton.setEnabled(true);
                                skipItemButton.setEnabled(true);
                            }
                        }
                    }, 10000);
                } else {
                    // With no network nothing is sent and no polling starts.
                    Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    addItemButton.setEnabled(true);
                    skipItemButton.setEnabled(true);
                }
            } catch (Exception e) {
                // Exceptions thrown while preparing or sending the request are shown as a
                // connection problem, reported through pushError, and leave the buttons usable.
                e.printStackTrace();
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                addItemButton.setEnabled(true);
                skipItemButton.setEnabled(true);
                String name = prefs.getString("name", "N/A");
                String uId = prefs.getString("uId", "N/A");
                serverApi.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
            }
        } else {
            // Reached when collectPrices finds an empty field or fails.
            Toast.makeText(this, "Please fill all prices", Toast.LENGTH_LONG).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            addItemButton.setEnabled(true);
            skipItemButton.setEnabled(true);
        }
    }

    /**
     * The dialog cannot be cancelled from outside, so only Yes or No closes it; Yes runs
     * submitPrices, which handles the buttons itself.
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Alert:");
        adb.setMessage(message);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                Log.d("CompetitorPriceScreen", "onClick: Submit True");
                submitPrices();
            }
        });
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                addItemButton.setEnabled(true);
                skipItemButton.setEnabled(true);
            }
        });
        adb.setCancelable(false);
        adb.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1: {
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all required permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for PERMISSION_GRANTED
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("Login", "sms & location services permission granted");
                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");
                        // shouldShowRequestPermissionRationale returns true while "never ask again" is not checked,
                        // so explain the usage of the permissions and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Choosing the positive button asks for the permissions again, which
                            // can bring this callback back.
                            permissionHelper.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        permissionHelper.checkAndRequestPermissions(CompetitorPriceScreen.this);
                                    }
                                }
                            }, this);
                        }
                        //permission is denied (and never ask again is  checked)
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service check is repeated here so that returning to this screen after the "service"
        // flag is set still sends the user to LoginScreen. On first start it runs after the same
        // check in onCreate.
        permissionHelper = PreferenceManager2.getInstance(this);
        serviceState = permissionHelper.checkOutPrefs.getString("service", "N/A");
        // If service state is "service", navigate back to LoginScreen
        if (serviceState.equals("service")) {
            Intent intent = new Intent(this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            permissionHelper.checkOutEditor.clear();
            permissionHelper.checkOutEditor.commit();
            permissionHelper.checkOutEditor.apply();
            finish();
            finishAffinity();
        }
    }
}
