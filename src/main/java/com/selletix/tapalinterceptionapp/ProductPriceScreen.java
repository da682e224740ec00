/*
 * Shows one editable price row per product, pre-filled from the last price list saved in the
 * "prodPrice" preferences file, and lets the user either submit the prices or skip. Submitting
 * goes through a confirmation dialog to submitPrices, which calls validatePrices to turn the rows
 * into a JSON array. It then sends that array through ServerApi and checks every 10 seconds for a
 * response. On "success" the same JSON is saved back as "priceMap", so the next launch pre-fills
 * the rows with it, and the activity moves on to the next screen. Both onCreate and onResume send
 * the user to LoginScreen when the checkout preferences hold "service" under "service".
 */
package com.selletix.tapalinterceptionapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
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

/**
 * Fields are filled by initViews; the listeners set in onCreate and every later method depend on
 * them.
 */
public class ProductPriceScreen extends AppCompatActivity {

    /**
     * Reused as a scratch slot for each row inside validatePrices; populateRows uses its own local
     * of the same name.
     */
    EditText priceInput;
    RequestQueue requestQueue;
    LinearLayout headerLayout;
    TextView headerText;
    ImageView headerImage;
    /**
     * Stays "true" unless the launching intent carries an "isFromLoginScreen" extra; after a
     * submit or skip, "true" leads to CompetitorPriceScreen and any other value to CustomerScreen.
     */
    String fromLoginScreen = "true";
    Button addButton, skipButton;
    LayoutInflater inflater;
    /**
     * Item name to price, restored from the saved JSON; being a HashMap, the rows it produces need
     * not follow the saved order.
     */
    Map<String, Integer> prices;
    /**
     * Scratch slot like priceInput, overwritten for each row in validatePrices.
     */
    TextView skuLabel;
    LinearLayout checkboxGrid;
    DateFormat monthFormat;
    ScrollView scrollView;
    CircularProgressView progressView;
    ServerApi apiClient;
    RelativeLayout toolbar;
    PreferenceManager2 session;
    String userId;
    String personName;
    /**
     * month and year come from the current date in initViews; store comes from the intent and is
     * replaced by a placeholder when empty at submit time.
     */
    String month, year, store;
    /**
     * JSON array text built by validatePrices; it is both sent to the server and saved as
     * "priceMap" after a successful response.
     */
    String priceJson;
    String city, serviceStatus;
    /**
     * priceStore is the "prodPrice" file holding the saved list, testPrefs is the "test" file, and
     * defaultPrefs supplies the name and id used in error reports.
     */
    private SharedPreferences priceStore, defaultPrefs, testPrefs;
    private SharedPreferences.Editor priceEditor, testEditor, defaultEditor;
    Typeface regularFont, boldFont;
    LocationHelper locationTracker;
    Date now;
    String submitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_price);
        getSupportActionBar().hide();
        session = PreferenceManager2.getInstance(this);
        // A stored value of exactly "service" sends the user to login, clears the checkout
        // preferences and closes every activity in the task.
        serviceStatus = session.checkOutPrefs.getString("service", "N/A");
        if (serviceStatus.equals("service")) {
            Intent intentObj = new Intent(ProductPriceScreen.this, LoginScreen.class);
            intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentObj);
            session.checkOutEditor.clear();
            session.checkOutEditor.commit();
            session.checkOutEditor.apply();
            // finish() does not end this method, so initViews and the listener setup below still
            // run.
            finish();
            finishAffinity();
        }
        // Must run before the listeners are attached, because it assigns addButton, skipButton and
        // the editors that the listeners use.
        initViews();
        try {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Prices are only validated and sent if the user answers Yes in the dialog.
                    showConfirmDialog("Are you sure to submit");
                }
            });
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping leaves the saved price list untouched and goes straight to the next
                    // screen.
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    // Formatted in the device's default locale, whereas submitPrices fixes the
                    // submit time to US English.
                    submitTime = DateFormat.getDateTimeInstance().format(new Date());
                    Intent nextIntent;
                    if (fromLoginScreen.equals("true")) {
                        nextIntent = new Intent(ProductPriceScreen.this, CompetitorPriceScreen.class);
                        nextIntent.putExtra("name", personName);
                        nextIntent.putExtra("uId", userId);
                        nextIntent.putExtra("time", submitTime);
                        nextIntent.putExtra("city", city);
                        nextIntent.putExtra("store", store);
                    } else
                        nextIntent = new Intent(ProductPriceScreen.this, CustomerScreen.class);
                    // The same two preference writes happen after a successful submit, so both
                    // exits leave the same marks.
                    defaultEditor.putString("RestockMsgTime", new Date().toString());
                    defaultEditor.commit();
                    testEditor.putBoolean("check", false);
                    testEditor.commit();
                    testEditor.apply();
                    startActivity(nextIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while wiring the buttons is reported with the stack trace and the user's
            // name and id from default preferences.
            e.printStackTrace();
            String userName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(e), uId, userName, requestQueue);
        }
    }

    @Override
    protected void onResume() {
        // Repeats the checkout check from onCreate, so returning to this screen later also
        // redirects to login.
        super.onResume();
        session = PreferenceManager2.getInstance(this);
        serviceStatus = session.checkOutPrefs.getString("service", "N/A");
        if (serviceStatus.equals("service")) {
            Intent intentObj = new Intent(ProductPriceScreen.this, LoginScreen.class);
            intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentObj);
            session.checkOutEditor.clear();
            session.checkOutEditor.commit();
            session.checkOutEditor.apply();
            finish();
            finishAffinity();
        }
    }

    /**
     * Both buttons are disabled first so a second submit cannot start while one is in flight;
     * every failing branch below enables them again.
     */
    private void submitPrices() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        addButton.setEnabled(false);
        skipButton.setEnabled(false);
        if (validatePrices()) {
            Toast.makeText(ProductPriceScreen.this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();
            try {
                if (session.isNetworkAvailable()) {
                    // A fixed locale keeps the time format the same on every device; the value is
                    // passed twice, in two separate argument positions.
                    submitTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
                    // Empty or null values are sent as placeholder words instead; city is passed
                    // as it is, possibly null.
                    userId = TextUtils.isEmpty(userId) ? "emptyId" : userId;
                    store = TextUtils.isEmpty(store) ? "emptyStore" : store;
                    personName = TextUtils.isEmpty(personName) ? "emptyName" : personName;
                    month = TextUtils.isEmpty(month) ? "emptyMonth" : month;
                    year = TextUtils.isEmpty(year) ? "emptyYear" : year;
                    priceJson = TextUtils.isEmpty(priceJson) ? "emptyProductPrice" : priceJson;
                    apiClient.fetchProductPrice(userId, personName, store, city, month, year, submitTime, String.valueOf(locationTracker.getLatitude()), String.valueOf(locationTracker.getLongitude()), submitTime, priceJson, requestQueue);
                    // Give the request time to finish before reading its response, and read it
                    // again after the same time while it has not come
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null response means it has not arrived yet; the runnable re-posts
                            // itself, so reads happen at 10, 20, 30 seconds and so on until a
                            // value appears.
                            String responseBody = apiClient.getProductPriceResponse();
                            if (responseBody == null) {
                                new Handler().postDelayed(this, 10000);
                                return;
                            }
                            if (responseBody != null) {
                                Log.d("response", responseBody);
                                // Only the exact text "success" moves on; any other response falls
                                // through to the connection toast below and enables the buttons
                                // again.
                                if (responseBody.equals("success")) {
                                    String formattedDate = DateFormat.getDateTimeInstance().format(new Date());
                                    // clear() empties the whole "prodPrice" file before the new
                                    // list is stored, so "priceMap" is the only key left in it.
                                    priceEditor.clear();
                                    priceEditor.commit();
                                    priceEditor.putString("priceMap", priceJson);
                                    priceEditor.commit();
                                    priceEditor.apply();
                                    Intent nextIntent;
                                    if (fromLoginScreen.equals("true")) {
                                        nextIntent = new Intent(ProductPriceScreen.this, CompetitorPriceScreen.class);
                                        nextIntent.putExtra("name", personName);
                                        nextIntent.putExtra("uId", userId);
                                        // Uses the default-locale time of the response, not the
                                        // US-format submitTime that was sent.
                                        nextIntent.putExtra("time", formattedDate);
                                        nextIntent.putExtra("city", city);
                                        nextIntent.putExtra("store", store);
                                    } else
                                        nextIntent = new Intent(ProductPriceScreen.this, CustomerScreen.class);

                                    defaultEditor.putString("RestockMsgTime", new Date().toString());
                                    defaultEditor.commit();
                                    testEditor.putBoolean("check", false);
                                    testEditor.commit();
                                    testEditor.apply();
                                    startActivity(nextIntent);
                                    finish();
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                    return;
                                }
                            }
                            // Reached for any non-null response other than "success".
                            Toast.makeText(ProductPriceScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);
                            addButton.setEnabled(true);
                            skipButton.setEnabled(true);
                        }
                    }, 10000);
                } else {
                    // Offline: nothing is sent and the buttons are enabled again straight away.
                    Toast.makeText(ProductPriceScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    addButton.setEnabled(true);
                    skipButton.setEnabled(true);
                }
            } catch (Exception e) {
                // Errors while sending are reported the same way as elsewhere, after the screen is
                // restored for another try.
                e.printStackTrace();
                Toast.makeText(ProductPriceScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                addButton.setEnabled(true);
                skipButton.setEnabled(true);
                String userName = defaultPrefs.getString("name", "N/A");
                String uId = defaultPrefs.getString("uId", "N/A");
                apiClient.pushError(Log.getStackTraceString(e), uId, userName, requestQueue);
            }
        } else {
            // At least one row had an empty price, so nothing was sent.
            Toast.makeText(ProductPriceScreen.this, "Please fill all prices", Toast.LENGTH_LONG).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            addButton.setEnabled(true);
            skipButton.setEnabled(true);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose Yes or No; No
     * re-enables the buttons.
     */
    private void showConfirmDialog(String msgTemp) {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
        confirmBuilder.setTitle("Alert");
        confirmBuilder.setMessage(msgTemp);
        confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("ProductPriceScreen", "onClick: Submit True");
                submitPrices();
            }
        });
        confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                addButton.setEnabled(true);
                skipButton.setEnabled(true);
            }
        });
        confirmBuilder.setCancelable(false);
        confirmBuilder.show();
    }

    /**
     * Walks every row in checkboxGrid, whose rows must contain skuLabel and editPrice views, and
     * returns false at the first empty price without changing priceJson. Rows "A" 50 and "B" 60
     * give [{"itemName":"A","price":"50"},{"itemName":"B","price":"60"}], with prices kept as
     * strings. With no rows it returns true and priceJson becomes "[]".
     */
    public boolean validatePrices() {
        try {
            JSONArray priceArray = new JSONArray();
            for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
                View rowView = checkboxGrid.getChildAt(i);
                priceInput = rowView.findViewById(R.id.editPrice);
                skuLabel = rowView.findViewById(R.id.skuLabel);
                JSONObject priceObject = new JSONObject();
                priceObject.put("itemName", skuLabel.getText().toString());
                if (TextUtils.isEmpty(priceInput.getText())) return false;
                priceObject.put("price", priceInput.getText().toString());
                priceArray.put(priceObject);
            }
            priceJson = priceArray.toString();
            return true;
        } catch (Exception exceptionObj) {
            exceptionObj.printStackTrace();
            String userName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(exceptionObj), uId, userName, requestQueue);
        }
        // Only reached after an exception, which is reported first.
        return false;
    }

    /**
     * Builds all state the screen needs; the preference objects and ServerApi client are created
     * early so the catch block can use them to report errors.
     */
    public void initViews() {
        try {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
            testEditor = testPrefs.edit();
            defaultEditor = defaultPrefs.edit();
            apiClient = new ServerApi();
            locationTracker = new LocationHelper(this);
            requestQueue = Volley.newRequestQueue(this);
            // "MMMM" gives the full month name in the device's default locale.
            monthFormat = new SimpleDateFormat("MMMM");
            now = new Date();
            month = monthFormat.format(now);
            year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            toolbar = findViewById(R.id.toolbar);
            headerText = findViewById(R.id.textHeader);
            headerImage = findViewById(R.id.headerImage);
            priceStore = getSharedPreferences("prodPrice", Context.MODE_PRIVATE);
            priceEditor = priceStore.edit();
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
            addButton = findViewById(R.id.addItem);
            skipButton = findViewById(R.id.skipItem);
            headerText.setTypeface(boldFont);
            addButton.setTypeface(boldFont);
            skipButton.setTypeface(boldFont);
            progressView = findViewById(R.id.progress_view);
            progressView.setVisibility(View.INVISIBLE);
            // Reads the list saved by the last successful submit.
            String priceMapString = priceStore.getString("priceMap", "[]");
            // With nothing saved, the "[]" default gives no rows, and the intent extras are still
            // read.
            JSONArray priceArray = new JSONArray(priceMapString);
            prices = new HashMap<>();
            for (int i = 0; i < priceArray.length(); i++) {
                JSONObject priceObject = priceArray.getJSONObject(i);
                // getInt accepts the string prices that validatePrices writes, turning "50" into
                // 50.
                prices.put(priceObject.getString("itemName"), priceObject.getInt("price"));
                Log.d("ProductPriceScreen", "run: Product Price List [" + priceObject.getString("itemName") + "] price [" + priceObject.getString("price") + "]");
            }
            Log.d("ProductPriceScreen", "run: ConfigApi APAG [" + ProductCatalog.configApi + "]");
            new TapalDatabaseHelper(this);
            Intent intent = getIntent();
            personName = intent.getStringExtra("name");
            userId = intent.getStringExtra("uId");
            city = intent.getStringExtra("city");
            store = intent.getStringExtra("store");
            intent.getStringExtra("RestockMsgTime");
            // Only a present extra overrides the "true" default.
            if (intent.getStringExtra("isFromLoginScreen") != null)
                fromLoginScreen = intent.getStringExtra("isFromLoginScreen");
            defaultPrefs.getString("RestockMsgTime", "N/A");
            headerLayout = findViewById(R.id.headerLayout);
            headerLayout.bringToFront();
            scrollView = findViewById(R.id.scrollView);
            scrollView.bringToFront();
            checkboxGrid = findViewById(R.id.checkboxGrid);
            checkboxGrid.bringToFront();
            toolbar.bringToFront();
            headerText.bringToFront();
            headerImage.bringToFront();
            // Runs last, after checkboxGrid and the fonts are ready.
            populateRows(prices);
        } catch (Exception exceptionObj) {
            exceptionObj.printStackTrace();
            String userName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(exceptionObj), uId, userName, requestQueue);
        }
    }

    /**
     * Rebuilds the grid from scratch: one price_row per map entry, showing the item name and its
     * price.
     */
    public void populateRows(Map<String, Integer> products) {
        try {
            checkboxGrid = findViewById(R.id.checkboxGrid);
            // Clearing first keeps repeat calls from adding duplicate rows.
            checkboxGrid.removeAllViews();
            checkboxGrid.bringToFront();
            inflater = LayoutInflater.from(this);
            for (Map.Entry<String, Integer> entry : products.entrySet()) {
                View rowView = inflater.inflate(R.layout.price_row, null);
                TextView skuLabel = rowView.findViewById(R.id.skuLabel);
                EditText priceInput = rowView.findViewById(R.id.editPrice);
                skuLabel.setTypeface(regularFont);
                priceInput.setTypeface(regularFont);
                skuLabel.bringToFront();
                priceInput.bringToFront();
                skuLabel.setText(entry.getKey());
                // The Integer is shown as plain digits, so validatePrices later reads it back as
                // text such as "50".
                priceInput.setText(entry.getValue().toString());
                checkboxGrid.addView(rowView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String userName = defaultPrefs.getString("name", "N/A");
            String uId = defaultPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(e), uId, userName, requestQueue);
        }
    }
}
