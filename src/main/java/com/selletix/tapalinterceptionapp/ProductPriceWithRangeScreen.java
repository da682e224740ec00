/*
 * Shows an editable list of product prices and sends them to a server, optionally filtered by
 * brand through a spinner. initViews loads the last saved prices from the "prodPrice" preferences,
 * where they are stored as a JSON array of itemName/price objects, into priceMap. populateRows
 * draws one row per price, and collectPrices reads the visible rows back into the same map and
 * serialises the whole map into priceJson. Submit goes through a confirm dialog, then
 * validateAndSubmit, then submitPrices, which checks the server reply after a fixed delay before
 * saving and moving on; Skip moves on without sending. On create and on each resume, a "service"
 * flag in the checkout preferences sends the user back to the login screen instead.
 */
package com.selletix.tapalinterceptionapp;

import android.app.AlertDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPriceWithRangeScreen extends AppCompatActivity {

    Typeface regularTypeface, boldTypeface;
    LayoutInflater inflater;
    EditText priceInput;
    TextView skuLabel;
    String city, store;

    CircularProgressView progressView;

    /**
     * After initViews both names point to one LinkedHashMap, so edits collected into
     * selectedPrices are also what populateRows redraws from priceMap.
     */
    Map<String, Integer> priceMap, selectedPrices;

    Button addItemButton, skipItemButton;

    TextView headerText, rangeText;
    ImageView headerImage;

    ServerApi apiService;
    RelativeLayout toolbar;
    RequestQueue requestQueue;

    Date currentDate;
    DateFormat monthFormat;
    String month, year;

    private SharedPreferences testPrefs, userPrefs;
    private SharedPreferences.Editor testPrefsEditor, userPrefsEditor;

    LocationHelper locationTracker;
    /**
     * Maps each brand name to the item names shown when that brand is picked; stays empty when the
     * item preferences hold no "skus" entry.
     */
    Map<String, List<String>> brandRanges = new LinkedHashMap<String, List<String>>();
    String[] brandNames;
    /**
     * Item names of the brand currently picked in the spinner; populateRows reads it only when
     * selectedBrand is not "Select Brand".
     */
    ArrayList<String> selectedRange = new ArrayList<String>();
    private String selectedBrand;
    Spinner brandSpinner;
    String previousBrand = "";
    LinearLayout headerLayout;
    LinearLayout checkboxGrid;
    String personName, userId, currentTime, priceJson;
    ScrollView scrollView;
    PreferenceManager2 appHelper;
    boolean isPhone = false;
    private SharedPreferences prodPrefs;
    private SharedPreferences.Editor prodPrefsEditor;
    /**
     * Taken from the "isFromLoginScreen" extra when present; "true" sends the user on to the next
     * step of the visit, any other value sends them to CustomerScreen.
     */
    String fromLoginScreen = "true";
    String serviceState;

    /**
     * Sends priceJson with the user, store, date and location, then waits a fixed 10 seconds
     * before reading whatever reply ServerApi has stored by then. Only the reply text "success"
     * counts as done; every other outcome shows a connection toast, hides the spinner and
     * re-enables both buttons, which validateAndSubmit had disabled.
     */
    private void submitPrices() {
        //Please wait while your request is processing
        Toast.makeText(this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();

        try {
            if (appHelper.isNetworkAvailable()) {
                // US-locale medium date-time, sent twice in the request below; the Skip path
                // formats its time with the default locale instead.
                currentTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());

                // Each blank field is replaced by a fixed placeholder, so the request always
                // carries a non-empty value for these.
                if (TextUtils.isEmpty(userId))
                    userId = "emptyId";
                if (TextUtils.isEmpty(store))
                    store = "emptyStore";
                if (TextUtils.isEmpty(personName))
                    personName = "emptyName";
                if (TextUtils.isEmpty(month))
                    month = "emptyMonth";
                if (TextUtils.isEmpty(year))
                    year = "emptyYear";
                if (TextUtils.isEmpty(priceJson))
                    priceJson = "emptyProductPrice";

                //submit price data to server
                apiService.fetchProductPrice(userId, personName, store, city, month, year, currentTime, String.valueOf(locationTracker.getLatitude()),
                        String.valueOf(locationTracker.getLongitude()), currentTime, priceJson, requestQueue);

                // The request is asynchronous, so the reply is polled once after a delay; if it
                // arrives later than 10 seconds it is treated as a failure here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String data = apiService.getProductPriceResponse();
                        Intent intent;
                        if (data != null && data.equals("success")) {
                            String userSessionEndTime = DateFormat.getDateTimeInstance().format(new Date());

                            // Clearing first leaves "priceMap" as the only key in "prodPrice", so
                            // the prices just sent become the defaults initViews shows next time.
                            prodPrefsEditor.clear();
                            prodPrefsEditor.commit();
                            prodPrefsEditor.putString("priceMap", priceJson);
                            prodPrefsEditor.commit();
                            prodPrefsEditor.apply();

                            // Same routing as the Skip button: the CompetitorPriceScreen flag
                            // wins, otherwise the phone or tablet item screen is picked by
                            // isPhone.
                            if (fromLoginScreen.equals("true")) {
                                String compPriceDisplay = appHelper.modulePrefs.getString("CompetitorPriceScreen", "false");
                                if (compPriceDisplay.equalsIgnoreCase("true")) {
                                    intent = new Intent(ProductPriceWithRangeScreen.this, CompetitorPriceScreen.class);
                                } else {
                                    if (isPhone) {
                                        intent = new Intent(ProductPriceWithRangeScreen.this, ResAddItemScreenMob.class);
                                    } else {
                                        intent = new Intent(ProductPriceWithRangeScreen.this, ResAddItemScreen.class);
                                    }
                                }
                                intent.putExtra("name", personName);
                                intent.putExtra("uId", userId);
                                intent.putExtra("time", userSessionEndTime);
                                intent.putExtra("city", city);
                                intent.putExtra("store", store);
                            } else {
                                intent = new Intent(ProductPriceWithRangeScreen.this, CustomerScreen.class);
                            }

                            //store last save time
                            userPrefsEditor.putString("RestockMsgTime", new Date().toString());
                            // The "RestockMsgTime" value is stored on both the submit and the skip
                            // path, so it records when the user last left this screen forwards.
                            userPrefsEditor.commit();

                            // Resets the "check" flag in the "test" preferences on leaving
                            // forwards; the Skip path does the same.
                            testPrefsEditor.putBoolean("check", false);
                            testPrefsEditor.commit();
                            testPrefsEditor.apply();

                            startActivity(intent);
                            finish();
                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);
                        } else {
                            Toast.makeText(ProductPriceWithRangeScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);
                            addItemButton.setEnabled(true);
                            skipItemButton.setEnabled(true);

                        }
                    }
                }, 10000);
            } else {
                Toast.makeText(ProductPriceWithRangeScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                addItemButton.setEnabled(true);
                skipItemButton.setEnabled(true);
            }
        } catch (Exception e) {
            // A local userId is read from the user preferences for the error report; it shadows
            // the field and leaves it unchanged.
            e.printStackTrace();
            Toast.makeText(ProductPriceWithRangeScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            addItemButton.setEnabled(true);
            skipItemButton.setEnabled(true);

            String userName = userPrefs.getString("name", "N/A");
            String userId = userPrefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);

        }
    }

    /**
     * Shows the spinner and disables both buttons before validating, so a second tap cannot start
     * another send while one is pending. In either spinner state, collectPrices must succeed
     * before anything is sent; on failure the buttons come back and the user is asked to fill
     * every price.
     */
    private void validateAndSubmit() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();

        addItemButton.setEnabled(false);
        skipItemButton.setEnabled(false);
        if (brandSpinner.getSelectedItem() == "Select Brand") {
            if (collectPrices()) {
                submitPrices();
            } else {
                Toast.makeText(ProductPriceWithRangeScreen.this, "Please fill all prices", Toast.LENGTH_LONG).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                addItemButton.setEnabled(true);
                skipItemButton.setEnabled(true);
            }
        } else {
            if (collectPrices()) {
                submitPrices();
            } else {
                Toast.makeText(ProductPriceWithRangeScreen.this, "Please fill all prices", Toast.LENGTH_LONG).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                addItemButton.setEnabled(true);
                skipItemButton.setEnabled(true);
            }
        }
    }

    /**
     * Asks for confirmation before submitting; the dialog cannot be dismissed by tapping outside,
     * so one of the two buttons always decides. "No" re-enables the buttons and sends nothing.
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("ProductPriceRangeScreen", "onClick: Submit True");
                        validateAndSubmit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        addItemButton.setEnabled(true);
                        skipItemButton.setEnabled(true);
                    }
                });

        alertDialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads every row now on screen into selectedPrices, keyed by the row's item label, then turns
     * the whole map, including items hidden by the brand filter, into priceJson. It returns false
     * at the first empty price, after the rows above it have already been written. A non-numeric
     * price makes parseInt throw, which is reported and also returns false. Example: a map {"Tea
     * A"=100, "Tea B"=200} gives [{"itemName":"Tea A","price":"100"},{"itemName":"Tea
     * B","price":"200"}], with prices written as strings.
     */
    public boolean collectPrices() {
        try {
            for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
                View row = checkboxGrid.getChildAt(i);
                // The row views are stored in the priceInput and skuLabel fields, so after the
                // loop those fields refer to the last row read.
                priceInput = (EditText) row.findViewById(R.id.editPrice);
                skuLabel = (TextView) row.findViewById(R.id.skuLabel);
                if (TextUtils.isEmpty(priceInput.getText())) {
                    return false;
                } else {
                    // Labels are the map keys, so writing by label updates the existing entry and
                    // keeps the map's original order.
                    selectedPrices.put(skuLabel.getText().toString(), Integer.parseInt(priceInput.getText().toString()));
                }
            }

            JSONArray priceArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : selectedPrices.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemName", key);
                jsonObject.put("price", value);

                priceArray.put(jsonObject);
            }

            priceJson = priceArray.toString();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            String userName = userPrefs.getString("name", "N/A");
            String userId = userPrefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);

        }

        return false;
    }


    /**
     * Builds the screen in order: fonts and preferences, brand list and brand-to-item map, server,
     * location and request objects, the saved prices, the intent extras, and finally the spinner
     * and the first set of rows. Any exception is reported through ServerApi and skips the rest of
     * this setup.
     */
    public void initViews() {
        try {
            regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

            brandSpinner = findViewById(R.id.brandSpinner);
            brandSpinner.bringToFront();

            rangeText = findViewById(R.id.range);
            rangeText.bringToFront();
            rangeText.setTypeface(boldTypeface);

            //create shared preferences
            userPrefs = PreferenceManager.getDefaultSharedPreferences(ProductPriceWithRangeScreen.this);
            testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
            testPrefsEditor = testPrefs.edit();
            userPrefsEditor = userPrefs.edit();

            // Both item preference values are JSON; "skus" is an object from brand name to a list
            // of item names.
            String skuListString = appHelper.itemPrefs.getString("skus", "N/A");
            String rangeListString = appHelper.itemPrefs.getString("ranges", "N/A");

            // "ranges" holds a JSON array of brand names, such as ["A","B"]. If it is absent, the
            // built-in ProductCatalog.categories list is used.
            if (rangeListString.equals("N/A")) {
                brandNames = ProductCatalog.categories;
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> rangeList = gson.fromJson(rangeListString, type);
                String[] rangeArray = new String[rangeList.size()];
                rangeArray = rangeList.toArray(rangeArray);
                brandNames = rangeArray;
            }

            // When no "skus" value exists, brandRanges keeps its empty initial map, so choosing a
            // brand later finds no item list.
            if (skuListString.equals("N/A")) {
                String[] skuArray = ProductCatalog.dipittProductNames;
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, List<String>>>() {
                }.getType();
                brandRanges = gson.fromJson(skuListString, type);
            }

            apiService = new ServerApi();
            locationTracker = new LocationHelper(ProductPriceWithRangeScreen.this);
            requestQueue = Volley.newRequestQueue(this);

            // Full month name in the device's default locale, for example "March"; the year comes
            // from the Calendar.
            monthFormat = new SimpleDateFormat("MMMM");
            currentDate = new Date();

            month = monthFormat.format(currentDate);
            year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

            toolbar = findViewById(R.id.toolbar);
            headerText = findViewById(R.id.textHeader);
            headerImage = findViewById(R.id.headerImage);

            prodPrefs = getSharedPreferences("prodPrice", Context.MODE_PRIVATE);
            prodPrefsEditor = prodPrefs.edit();

            addItemButton = findViewById(R.id.addItem);
            skipItemButton = findViewById(R.id.skipItem);

            headerText.setTypeface(boldTypeface);
            addItemButton.setTypeface(boldTypeface);
            skipItemButton.setTypeface(boldTypeface);

            //progress view
            progressView = findViewById(R.id.progress_view);
            progressView.setVisibility(View.INVISIBLE);

            // The "N/A" default is not a JSON array, so when no prices were saved yet the
            // constructor below throws and the setup after it goes to the catch.
            String priceMapString = prodPrefs.getString("priceMap", "N/A");

            JSONArray jsonArray = new JSONArray(priceMapString);

            priceMap = new LinkedHashMap<String, Integer>();
            selectedPrices = new LinkedHashMap<String, Integer>();

            // getInt also accepts the numeric strings collectPrices writes, so "100" reads back as
            // 100.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String key = jsonObject.getString("itemName");
                Integer value = jsonObject.getInt("price");
                priceMap.put(key, value);
            }

            // From here selectedPrices and priceMap share one map; the empty map created just
            // above is dropped.
            selectedPrices = priceMap;

            new TapalDatabaseHelper(this);

            Intent intent = getIntent();
            personName = intent.getStringExtra("name");
            userId = intent.getStringExtra("uId");
            city = intent.getStringExtra("city");
            store = intent.getStringExtra("store");
            intent.getStringExtra("RestockMsgTime");

            // Without this extra the field keeps its default of "true".
            if (intent.getStringExtra("isFromLoginScreen") != null) {
                fromLoginScreen = intent.getStringExtra("isFromLoginScreen");
            }

            userPrefs.getString("RestockMsgTime", "N/A");

            //assigning layout to var
            headerLayout = findViewById(R.id.headerLayout);
            headerLayout.bringToFront();
            scrollView = findViewById(R.id.scrollView);
            scrollView.bringToFront();
            checkboxGrid = findViewById(R.id.checkboxGrid);
            checkboxGrid.bringToFront();
            toolbar.bringToFront();
            headerText.bringToFront();
            headerImage.bringToFront();
            // Starting at "Select Brand" makes the first populateRows call show every saved item.
            selectedBrand = "Select Brand";

            // "Select Brand" is added after the real brand names, so it is the last adapter entry.
            BrandAdapter adapter = new BrandAdapter(this, R.layout.custom_textview);
            adapter.addAll(brandNames);
            adapter.add("Select Brand");

            brandSpinner.setAdapter(adapter);
            brandSpinner.setSelection(adapter.getCount());

            previousBrand = "Select Brand";

            //Listener for spinner that reloads the price rows for the selected brand
            brandSpinner.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (previousBrand.equalsIgnoreCase("Select Brand")) {
                            collectPrices();
                        } else {
                            collectPrices();
                        }

                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) parent.getChildAt(0)).setTypeface(regularTypeface);

                        // The "Select Brand" case shows all items; any other brand looks up its
                        // item list first.
                        if (brandSpinner.getSelectedItem() == "Select Brand") {
                            selectedBrand = brandSpinner.getSelectedItem().toString();
                            populateRows(priceMap);
                            previousBrand = brandSpinner.getSelectedItem().toString();
                        } else {
                            selectedBrand = brandSpinner.getSelectedItem().toString();
                            // A brand missing from brandRanges gives null here, and populateRows
                            // then ends in its catch on the first row it checks.
                            selectedRange = (ArrayList<String>) brandRanges.get(selectedBrand);
                            populateRows(priceMap);
                            previousBrand = brandSpinner.getSelectedItem().toString();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        String userName = userPrefs.getString("name", "N/A");
                        String userId = userPrefs.getString("uId", "N/A");
                        apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }));

            // First draw of the rows, using the starting "Select Brand" choice.
            populateRows(priceMap);

        } catch (Exception e) {
            e.printStackTrace();

            String userName = userPrefs.getString("name", "N/A");
            String userId = userPrefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
        }
    }

    /**
     * Clears the list and inflates one price_row per map entry, in the map's insertion order,
     * which is the order of the saved JSON. With "Select Brand" every entry gets a row; otherwise
     * only entries named in selectedRange do. Example: selectedRange ["Tea A"] and a map holding
     * Tea A and Tea B gives a single Tea A row.
     */
    public void populateRows(Map<String, Integer> map) {
        try {
            checkboxGrid = findViewById(R.id.checkboxGrid);
            checkboxGrid.removeAllViews();
            checkboxGrid.bringToFront();

            inflater = LayoutInflater.from(ProductPriceWithRangeScreen.this);
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                // Inflated without a parent, so the row's own layout parameters are not applied
                // until addView attaches it.
                View row = inflater.inflate(R.layout.price_row, null);
                TextView skuLabel = row.findViewById(R.id.skuLabel);
                EditText editPrice = row.findViewById(R.id.editPrice);

                skuLabel.setTypeface(regularTypeface);
                editPrice.setTypeface(regularTypeface);

                skuLabel.bringToFront();
                editPrice.bringToFront();

                if (selectedBrand.equals("Select Brand")) {
                    skuLabel.setText(entry.getKey());
                    editPrice.setText(entry.getValue().toString());

                    checkboxGrid.addView(row);
                } else if (selectedRange.contains(entry.getKey())) {
                    skuLabel.setText(entry.getKey());
                    editPrice.setText(entry.getValue().toString());

                    checkboxGrid.addView(row);
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            String userName = userPrefs.getString("name", "N/A");
            String userId = userPrefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
        }
    }

    /**
     * Back only works when the extra is present and not "true"; when it is missing or "true" the
     * press is ignored, so the user must Submit or Skip.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent.getStringExtra("isFromLoginScreen") != null) {
            fromLoginScreen = intent.getStringExtra("isFromLoginScreen");
            if (!fromLoginScreen.equals("true")) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_price_range);
        // The action bar is hidden; the layout supplies its own toolbar.
        getSupportActionBar().hide();

        appHelper = PreferenceManager2.getInstance(this);
        // The isTablet resource decides the device type: phones are held in portrait and isPhone
        // picks the mobile item screen later.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        }

        // A stored "service" value sends the user to a fresh login screen, clears the checkout
        // preferences and closes every activity of this task.
        serviceState = appHelper.checkOutPrefs.getString("service", "N/A");
        if (serviceState.equals("service")) {
            Intent i = new Intent(ProductPriceWithRangeScreen.this, LoginScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            appHelper.checkOutEditor.clear();
            appHelper.checkOutEditor.commit();
            appHelper.checkOutEditor.apply();

            finish();
            finishAffinity();
        }

        initViews();

        try {
            // The confirm dialog only opens when appHelper reports the needed permissions as
            // granted.
            addItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appHelper.checkAndRequestPermissions(ProductPriceWithRangeScreen.this)) {
                        showConfirmDialog("Are you sure to submit");
                    }
                }
            });

            // Leaves without collecting or sending prices, so the saved "prodPrice" values stay
            // unchanged. It uses the same routing, preference updates and extras as a successful
            // submit.
            skipItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();

                    // Default-locale date-time, unlike the US-locale time submitPrices sends.
                    currentTime = DateFormat.getDateTimeInstance().format(new Date());

                    Intent intent;
                    if (fromLoginScreen.equals("true")) {
                        String compPriceDisplay = appHelper.modulePrefs.getString("CompetitorPriceScreen", "false");
                        if (compPriceDisplay.equalsIgnoreCase("true")) {
                            intent = new Intent(ProductPriceWithRangeScreen.this, CompetitorPriceScreen.class);
                        } else {
                            if (isPhone) {
                                intent = new Intent(ProductPriceWithRangeScreen.this, ResAddItemScreenMob.class);
                            } else {
                                intent = new Intent(ProductPriceWithRangeScreen.this, ResAddItemScreen.class);
                            }
                        }
                        intent.putExtra("name", personName);
                        intent.putExtra("uId", userId);
                        intent.putExtra("time", currentTime);
                        intent.putExtra("city", city);
                        intent.putExtra("store", store);

                    } else
                        intent = new Intent(ProductPriceWithRangeScreen.this, CustomerScreen.class);

                    //store last save time
                    userPrefsEditor.putString("RestockMsgTime", new Date().toString());
                    userPrefsEditor.commit();

                    testPrefsEditor.putBoolean("check", false);
                    testPrefsEditor.commit();
                    testPrefsEditor.apply();


                    startActivity(intent);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            String userName = userPrefs.getString("name", "N/A");
            String userId = userPrefs.getString("uId", "N/A");
            apiService.pushError(Log.getStackTraceString(e), userId, userName, requestQueue);
        }
    }

    /**
     * Handles the result for request code 1. Each permission starts at 0, which equals
     * PackageManager.PERMISSION_GRANTED, so one missing from the callback's arrays counts as
     * granted in the check below. An empty result, such as a cancelled request, skips every check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Login", "Permission callback called-------");

        switch (requestCode) {
            case 1: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.CAMERA, 0);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, 0);

                if (grantResults.length > 0) {
                    // Relies on permissions and grantResults being parallel arrays, as the
                    // platform supplies them.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check for Permissions
                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // camera, storage & location permissions granted
                        Log.d("Login", "sms & location services permission granted");

                    } else {
                        // If any permission may still be asked for, a dialog offers to ask again;
                        // if none may, only a toast points the user to the system settings.
                        Log.d("Login", "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        //show the dialog saying its necessary and try again otherwise proceed with setup.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                            // Positive asks again through appHelper; negative just closes the
                            // dialog.
                            appHelper.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            appHelper.checkAndRequestPermissions(ProductPriceWithRangeScreen.this);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            }, ProductPriceWithRangeScreen.this);

                        } else {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();

                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the "service" check on every resume, so the flag also takes effect when the user
     * returns to this screen later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appHelper = PreferenceManager2.getInstance(this);
        serviceState = appHelper.checkOutPrefs.getString("service", "N/A");
        if (serviceState.equals("service")) {
            Intent i = new Intent(ProductPriceWithRangeScreen.this, LoginScreen.class);
            // set the new task and clear top flags
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            appHelper.checkOutEditor.clear();
            appHelper.checkOutEditor.commit();
            appHelper.checkOutEditor.apply();

            finish();
            finishAffinity();
        }
    }
}
