/*
 * Runs one screen on which a user picks a brand and then a competitor, taps counts onto that
 * brand's SKU rows, and collects the non-zero rows into an order list. The order is then saved as
 * one comma-joined record in the local database. onCreate defers setup by 100 ms behind a progress
 * dialog, and loadSessionAndViews reads the brand, SKU and competitor lists from preferences or
 * ProductCatalog defaults, reads the customer details from the Intent, and binds the views.
 * Picking a brand runs loadBrandSkus, showSkuRows and setupCompetitorSpinner, and Add Item turns
 * non-zero counts into InterceptedItem entries through addCheckedItems. Submit turns
 * ProductCatalog.orderItems into text lines with collectItemLines, buildAndSaveOrder parses those
 * lines into grouped JSON, and saveOrder writes the record before moving to the next screen.
 */
package com.selletix.tapalinterceptionapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

public class AddItemScreenMob extends AppCompatActivity {
    String companyName = "";
    /**
     * Scratch item rebuilt for every grid row in addCheckedItems; only the instances that
     * addCheckedItems appends to orderItems are kept.
     */
    InterceptedItem currentItem;
    /**
     * Items added on this screen. The list is drawn by ItemListAdapter, and showSkuRows checks it
     * so that a SKU already added gets no new count row. loadSessionAndViews creates it empty.
     */
    ArrayList<InterceptedItem> orderItems;
    RequestQueue requestQueue;
    String customerName;
    /**
     * Value the minus button writes when a decrement would go below zero. Nothing in this class
     * changes it from 0.
     */
    int defaultCount = 0;
    TapalDatabaseHelper dbHelper;
    TextView editPriceView;
    TextView countView;
    private SharedPreferences.Editor userPrefsEditor;
    LayoutInflater inflater;
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor testPrefsEditor;
    private SharedPreferences testPrefs;
    String timestamp;
    PreferenceManager2 sessionHelper;
    private SharedPreferences prodPricePrefs;
    ImageView rightImage;
    String store ;
    String city;
    /**
     * Brand name mapped to its competitor names, filled by loadSessionAndViews and looked up each
     * time a brand is picked to fill the competitor spinner.
     */
    Map<String, List<String>> brandCompetitors = new HashMap<>();
    Button submitButton;
    TextView emptyTextView;
    TextView syncView;
    Spinner competitorSpinner;
    TextView syncLabel1;
    TextView tertiaryView;
    TextView tertiaryLabel1;
    TextView skuLabel;
    TextView storeView;
    TextView storeLabel1;
    TextView welcomeView;
    TextView rangeView;
    Boolean proceedFlag;
    TextView userNameView;
    ServerApi apiClient;
    TextView usernameLabel1;
    TextView phoneView;
    Button addItemButton;
    String loggedInUser;
    TextView selectedItemView;
    Typeface regularFont;
    Typeface boldFont;
    ProgressDialog loadingDialog;
    CircularProgressView progressView;
    String phone;
    ListView itemListView;
    ItemListAdapter itemAdapter;
    TextView brandView;
    String userId;
    /**
     * True from a Submit tap until the order is saved, the offer question is declined or
     * cancelled, or the list turns out empty.
     */
    boolean pendingFlag = false;
    Spinner brandSpinner;
    /**
     * One text line per order item, built by collectItemLines and split again by
     * buildAndSaveOrder. Both must use the same ", " separator and the same field order.
     */
    ArrayList<String> itemLines;
    String serviceStatus;
    String month;
    LinearLayout headerLayout;
    JSONObject orderJson;
    String competitorName;
    /**
     * Brand name mapped to its SKU names. loadBrandSkus reads it to build the count rows.
     */
    Map<String, List<String>> brandRanges = new HashMap<>();
    LinearLayout checkboxGrid;
    ScrollView scrollView;
    JSONArray itemsArray;
    /**
     * Brand names offered in the brand spinner, taken from the "ranges" preference or from
     * ProductCatalog.categories.
     */
    String[] brands;
    /**
     * Category mapped to the JSON item objects of that category. buildAndSaveOrder rebuilds it on
     * every call.
     */
    Map<String, JSONArray> productMap ;
    /**
     * Item name mapped to its price, read from the "priceMap" entry of the prodPrice preferences.
     * Lookups use the exact item name.
     */
    Map<String, Integer> priceMap;
    String priceMapJson;
    Date now;
    DateFormat monthFormat;
    String year;
    boolean hasItems = false;
    LocationHelper gpsTracker;

    String selectedBrand = "";
    String lastBrand;
    /**
     * Customer age, gender and area below arrive as Intent extras. saveOrder replaces any that are
     * empty or null with placeholder words before building the record.
     */
    String selectedAge = "";
    String selectedGender = "";
    String selectedArea = "";
    String selectedCompetitor = "";
    /**
     * Cleared when the user answers No to adding more items. From then on, the plus and minus taps
     * in showSkuRows change nothing.
     */
    boolean editable= true;

    /**
     * Starts the screen: the layout is set and the action bar hidden, then a non-cancelable
     * progress dialog is shown before the deferred setup. The setup dismisses the dialog when it
     * ends or fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item);
        getSupportActionBar().hide();
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage("Please Wait...");
        this.loadingDialog.show();
        // The setup is posted 100 ms later on the main thread. Any exception inside it is printed
        // and sent through pushError with the user name and id from the default preferences.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionHelper =PreferenceManager2.getInstance(AddItemScreenMob.this);
                    serviceStatus=sessionHelper.checkOutPrefs.getString("service","N/A");
                    productMap = new HashMap<>();

                    // A "service" value in the check-out preferences opens the login screen and
                    // clears those preferences. There is no return, so the rest of the setup still
                    // runs.
                    if (serviceStatus.equals("service")){
                        Intent intent = new Intent(AddItemScreenMob.this, LoginScreen.class);
                        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK);
                        AddItemScreenMob.this.startActivity(intent);
                        sessionHelper.checkOutEditor.clear();
                        sessionHelper.checkOutEditor.commit();
                        sessionHelper.checkOutEditor.apply();
                        finish();
                        finishAffinity();
                    }


                    // Must run before the price read below, because it assigns prodPricePrefs,
                    // rightImage, the buttons and the other views used by the listeners that
                    // follow.
                    loadSessionAndViews();
                    priceMap =  new HashMap<>();
                    // If "priceMap" was never saved, it reads as an empty list and items are saved
                    // without a price. The stored value is an array of objects with "itemName" and
                    // "price".
                    priceMapJson=prodPricePrefs.getString("priceMap","[]");
                    JSONArray array = new JSONArray(priceMapJson);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        priceMap.put(obj.getString("itemName"), obj.getInt("price"));
                    }
                    // The menu icon is hidden, and nothing in this class shows it again, so the
                    // logout popup attached to it only opens if the icon becomes visible.
                    rightImage.setVisibility(View.INVISIBLE);
                    rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddItemScreenMob.this.showPopup(v);
                        }
                    });
                    addItemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled at once so that repeated taps during the 2 s
                            // delay cannot add the same counts twice. Every branch below that ends
                            // the add enables it again.
                            addItemButton.setEnabled(false);
                            progressView.setVisibility(View.VISIBLE);
                            progressView.startAnimation();

                                String competitor= selectedCompetitor;
                                // The add only goes ahead once a competitor has been chosen. The
                                // competitor listener keeps selectedCompetitor empty while its
                                // placeholder is the selection.
                                if (competitor != "Select Competitor" && !TextUtils.isEmpty(competitor)){
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addItemButton.setEnabled(false);
                                            // hasItems is cleared first, so after addCheckedItems
                                            // it tells only whether this pass found at least one
                                            // row with a non-zero count.
                                            hasItems=false;
                                            addCheckedItems();
                                            progressView.setVisibility(View.INVISIBLE);
                                            progressView.stopAnimation();
                                            if (hasItems) {
                                                // A new adapter over orderItems redraws the list so
                                                // that the entries added by this pass appear.
                                                itemAdapter = new ItemListAdapter(AddItemScreenMob.this, orderItems,true);
                                                itemListView.setAdapter(itemAdapter);
                                                AddItemScreenMob.this.checkboxGrid.setVisibility(View.VISIBLE);
                                                AddItemScreenMob.this.headerLayout.setVisibility(View.VISIBLE);
                                                addItemButton.setVisibility(View.VISIBLE);
                                                Toast.makeText(AddItemScreenMob.this, "Added Item Succesfully ", Toast.LENGTH_SHORT).show();
                                                AlertDialog.Builder builder =new AlertDialog.Builder(AddItemScreenMob.this);
                                                builder.setTitle("Do you want Add more Items:");
                                                // Yes keeps editing open: the grid is emptied and
                                                // the brand spinner rebuilt, so another brand,
                                                // competitor and set of counts can be added.
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        addItemButton.setEnabled(true);
                                                        rangeView.setVisibility(View.INVISIBLE);
                                                        addItemButton.setVisibility(View.INVISIBLE);
                                                        checkboxGrid.removeAllViews();
                                                        resetBrandSpinner();

                                                    }
                                                });
                                                // No ends editing: the pickers and count rows are
                                                // hidden, the item list and Submit are shown, both
                                                // spinners are disabled and editable is cleared, so
                                                // the grid rows ignore taps.
                                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        addItemButton.setVisibility(View.INVISIBLE);
                                                        editable=false;
                                                        brandView.setVisibility(View.INVISIBLE);
                                                        rangeView.setVisibility(View.INVISIBLE);
                                                        competitorSpinner.setVisibility(View.INVISIBLE);
                                                        brandSpinner.setVisibility(View.INVISIBLE);
                                                        selectedItemView.setVisibility(View.VISIBLE);
                                                        submitButton.setVisibility(View.VISIBLE);
                                                        checkboxGrid.setVisibility(View.INVISIBLE);
                                                        itemListView.setVisibility(View.VISIBLE);
                                                        proceedFlag =false;
                                                        scrollView.setVisibility(View.INVISIBLE);
                                                        competitorSpinner.setEnabled(false);
                                                        competitorSpinner.setClickable(false);
                                                        brandSpinner.setEnabled(false);
                                                        brandSpinner.setClickable(false);
                                                    }
                                                });
                                                builder.setCancelable(false);
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                                // Submit stays hidden while the question is open;
                                                // only the No answer shows it.
                                                submitButton.setVisibility(View.INVISIBLE);
                                                progressView.stopAnimation();

                                            } else {
                                                // No row had a count above 0, so nothing was added.
                                                // The progress view was already hidden above, and
                                                // the button is enabled for another try.
                                                Toast.makeText(AddItemScreenMob.this, "Please enter count !", Toast.LENGTH_SHORT).show();
                                                addItemButton.setEnabled(true);

                                            }
                                        }
                                    }, 2000);
                                }else {
                                    Toast.makeText(AddItemScreenMob.this, "Please select competitor !", Toast.LENGTH_SHORT).show();
                                    progressView.stopAnimation();
                                    addItemButton.setEnabled(true);
                                    progressView.setVisibility(View.INVISIBLE);
                                }

                        }

                    });
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When checkAndRequestPermissions returns false, the tap does nothing else here.
                            if (sessionHelper.checkAndRequestPermissions(AddItemScreenMob.this)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pendingFlag) {
                                            submitButton.setEnabled(false);
                                        }
                                    }
                                }, 2000);
                                progressView.startAnimation();
                                // Each tap starts a new orderJson; buildAndSaveOrder later puts
                                // the "items" array into it.
                                orderJson = new JSONObject();
                                // companyName starts as the own company name here.
                                // buildAndSaveOrder overwrites it with the company part of each
                                // line it parses.
                                companyName = ProductCatalog.ownCompanyName;
                                Log.d("AddItemScreen", "onClick: Flag [" + pendingFlag + "]");
                                // This flag keeps the lines of a submit that did not save (no
                                // location fix) until the offer dialog is declined, the order is
                                // saved or the list was empty; then they are collected afresh.
                                // While it is set, Submit is turned off 2 s after the tap.
                                if (!pendingFlag) {
                                    collectItemLines();
                                }
                                pendingFlag = true;
                                // The tap is routed by line count. No lines shows the empty
                                // message and resets the flag, exactly one line asks the offer
                                // question before saving, and two or more lines save straight
                                // away.
                                if (itemLines.size() == 0) {
                                    Toast.makeText(AddItemScreenMob.this, "Please add item to your list", Toast.LENGTH_SHORT).show();
                                    emptyTextView.setVisibility(View.VISIBLE);
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                    submitButton.setEnabled(true);
                                    pendingFlag = false;
                                } else if (itemLines.size() == 1) {
                                    showOfferConfirm("Have you offer 1+ offering to the customer");
                                } else {
                                    progressView.setVisibility(View.VISIBLE);
                                    progressView.startAnimation();
                                    // buildAndSaveOrder reads itemLines and orderJson, which were
                                    // both set above on this tap or kept from an earlier pending
                                    // tap.
                                    buildAndSaveOrder();
                                }
                            }
                        }
                    });
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    String user = userPrefs.getString("name", "N/A");
                    String uId = userPrefs.getString("uId", "N/A");
                    apiClient.pushError(Log.getStackTraceString(e), uId, user, requestQueue);
                }
            }
        }, 100);
    }

    /**
     * Shows option_menu2 anchored at the tapped view. optionMenuListener decides what each entry
     * does.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(AddItemScreenMob.this, v);
        popup.getMenuInflater().inflate(R.menu.option_menu2, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(AddItemScreenMob.this.optionMenuListener);
    }

    /**
     * Fills the competitor spinner with the given names followed by a "Select Competitor"
     * placeholder, and sets the selection to the index that BrandAdapter reports as its count.
     * skuBrand is not read inside. The listener restyles the shown text and copies the pick into
     * selectedCompetitor and competitorName, or empties selectedCompetitor when the placeholder is
     * selected.
     */
    public void setupCompetitorSpinner(String skuBrand, String[] competitors) {
        this.competitorSpinner.setVisibility(View.VISIBLE);
        this.brandView.setVisibility(View.VISIBLE);
        BrandAdapter ba = new BrandAdapter(this, R.layout.custom_textview);
        ba.addAll(competitors);
        ba.add("Select Competitor");
        this.competitorSpinner.setAdapter(ba);
        this.competitorSpinner.setSelection(ba.getCount());
        this.competitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(15.0f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(AddItemScreenMob.this.regularFont);
                    // Comparing against the placeholder keeps selectedCompetitor empty, and the
                    // Add Item handler refuses an empty competitor.
                    if (AddItemScreenMob.this.competitorSpinner.getSelectedItem() == "Select Competitor") {
                        AddItemScreenMob.this.selectedCompetitor = "";
                    } else {
                        AddItemScreenMob.this.selectedCompetitor = AddItemScreenMob.this.competitorSpinner.getSelectedItem().toString();
                        AddItemScreenMob.this.competitorName = AddItemScreenMob.this.competitorSpinner.getSelectedItem().toString();
                    }
                } catch (Exception e) {
                    // Failures while handling a pick are printed and reported through pushError
                    // instead of being thrown to the spinner.
                    e.printStackTrace();
                    String userName = AddItemScreenMob.this.userPrefs.getString("name", "N/A");
                    String uid = AddItemScreenMob.this.userPrefs.getString("uId", "N/A");
                    AddItemScreenMob.this.apiClient.pushError(Log.getStackTraceString(e), uid, userName, AddItemScreenMob.this.requestQueue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }




    /**
     * Rebuilds the brand spinner after an add so that another brand can be picked. The competitor
     * spinner is hidden, and a new adapter holds brands plus the placeholder. The listener behaves
     * like the one set in loadSessionAndViews, except that it uses text size 15 and also shows the
     * Add Item button.
     */
    public void resetBrandSpinner() {
        this.brandView.setVisibility(View.VISIBLE);
        this.competitorSpinner.setVisibility(View.INVISIBLE);
        BrandAdapter ba = new BrandAdapter(this, R.layout.custom_textview);
        ba.addAll(brands);
        ba.add("Select Brand");
        this.brandSpinner.setAdapter(ba);
        this.brandSpinner.setSelection(ba.getCount());
        this.brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(15.0f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(AddItemScreenMob.this.regularFont);
                    // Only a real brand starts a load. The work runs 500 ms later behind the
                    // progress dialog, which the runnable dismisses at its end.
                    if (AddItemScreenMob.this.brandSpinner.getSelectedItem() != "Select Brand") {
                        AddItemScreenMob.this.selectedBrand = AddItemScreenMob.this.brandSpinner.getSelectedItem().toString();
                        AddItemScreenMob.this.loadingDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The count rows for the brand are built first, and the competitor
                                // spinner for the same brand is set up after them.
                                AddItemScreenMob.this.loadBrandSkus(AddItemScreenMob.this.selectedBrand);
                                AddItemScreenMob.this.rangeView.setVisibility(View.VISIBLE);
                                addItemButton.setVisibility(View.VISIBLE);
                                // brandCompetitors must hold the selected brand. With no entry, list is
                                // null, and this runnable throws outside the listener's try.
                                ArrayList<String> list = (ArrayList<String>) brandCompetitors.get(selectedBrand);
                                String[] listArray = list.toArray(new String[list.size()]);
                                setupCompetitorSpinner(selectedBrand, listArray);
                                // lastBrand records which brand was loaded last.
                                lastBrand = AddItemScreenMob.this.selectedBrand;
                                AddItemScreenMob.this.loadingDialog.dismiss();
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String userName = AddItemScreenMob.this.userPrefs.getString("name", "N/A");
                    String uid = AddItemScreenMob.this.userPrefs.getString("uId", "N/A");
                    AddItemScreenMob.this.apiClient.pushError(Log.getStackTraceString(e), uid, userName, AddItemScreenMob.this.requestQueue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Popup handler: any entry other than logout returns false and is left unhandled, while logout
     * first asks for confirmation through showCheckoutDialog.
     */
    PopupMenu.OnMenuItemClickListener optionMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() != R.id.logout) {
                return false;
            }
            AddItemScreenMob.this.showCheckoutDialog("Do you want to checkout ?");

            return true;
        }
    };

    /**
     * Asks before checking out, and the dialog cannot be dismissed without an answer. Yes disables
     * the menu icon and both buttons and calls submitRequest, which enables them again on its
     * failure paths. No enables them at once.
     */
    private void showCheckoutDialog(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Alert:");
        builder1.setMessage(message);
        builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                rightImage.setEnabled(false);
                submitButton.setEnabled(false);
                addItemButton.setEnabled(false);

                submitRequest();
            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                rightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);

            }
        });
        builder1.setCancelable(false);
        builder1.show();
    }

    /**
     * Sends a logout with the current date-time and a check-out with the current coordinates, then
     * reads the two results once after 5 s. On success it opens the login screen with the stored
     * RestockMsgTime, clears the default preferences, sets "check" in the test preferences and
     * finishes. Without a network it only shows a message and restores the buttons. Without a
     * location fix it asks gpsTracker for one, leaving the buttons disabled.
     */
    private void submitRequest() {
        try {
            Toast.makeText(this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();
            // The time uses the default locale's date-time format. saveOrder, by contrast, fixes
            // its time format to the US locale.
            final String dateTime = DateFormat.getDateTimeInstance().format(new Date());
            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);
            if (sessionHelper.isNetworkAvailable()) {
                if (this.gpsTracker.getLocation() != null) {
                            apiClient.logout(userId, dateTime, requestQueue);
                            apiClient.checkOut(userId, String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()), requestQueue);
                            // The results are not awaited through a callback. They are read once
                            // after a fixed 5 s, and whatever the ServerApi holds at that moment
                            // decides the branch.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String response = apiClient.getLogoutStatus();
                                    String responseCheckout = apiClient.getCheckoutResponse();
                                    Log.d("Responsereq", "----" + response);
                                    // A null logout status, a null check-out response or a logout
                                    // status of "Error" takes the failure branch and enables the
                                    // icon and both buttons again.
                                    if (response == null || responseCheckout == null || response.equals("Error")) {
                                        Toast.makeText(AddItemScreenMob.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                        progressView.stopAnimation();
                                        progressView.setVisibility(View.INVISIBLE);
                                        rightImage.setEnabled(true);
                                        submitButton.setEnabled(true);
                                        addItemButton.setEnabled(true);
                                    } else {
                                        Intent intent = new Intent(AddItemScreenMob.this, LoginScreen.class);
                                        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // RestockMsgTime is read before the default preferences
                                        // are cleared below, so it survives the logout as an
                                        // Intent extra.
                                        intent.putExtra("RestockMsgTime", userPrefs.getString("RestockMsgTime", "N/A"));
                                        AddItemScreenMob.this.startActivity(intent);
                                        userPrefsEditor.clear();
                                        userPrefsEditor.commit();
                                        userPrefsEditor.apply();
                                        testPrefsEditor.putBoolean("check", true);
                                        testPrefsEditor.commit();
                                        testPrefsEditor.apply();
                                        finish();
                                        progressView.stopAnimation();
                                        progressView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 5000);
                } else {
                    gpsTracker.requestLocation();
                }
            } else {
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                rightImage.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
            }
        } catch (Exception error) {
            error.printStackTrace();
            Log.d("Message---", error.getMessage());
            String user = userPrefs.getString("name", "N/A");
            String id = userPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(error), id, user, requestQueue);
        }
    }

    /**
     * Asks the offer question before saving a single-line order. Yes saves through
     * buildAndSaveOrder. No, back or a tap outside re-enables Submit and clears pendingFlag, so
     * the next Submit collects the lines again.
     */
    private void showOfferConfirm(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Alert:");
        builder1.setMessage(message);
        builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                progressView.setVisibility(View.VISIBLE);
                buildAndSaveOrder();
            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                submitButton.setEnabled(true);
                dialog.cancel();
                // dialog.cancel() also fires the cancel listener below, which repeats the same two
                // resets.
                pendingFlag = false;
            }
        });
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                submitButton.setEnabled(true);
                pendingFlag = false;
            }
        });
        builder1.show();
    }


    /**
     * Parses each item line back into its parts and groups the items by their first part in
     * productMap. Each item becomes an object with name, price, count, company and rounded pack
     * size. The groups become itemsArray entries holding "itemList" and "productCategory", empty
     * objects are removed from the text, and the result goes under "items" in orderJson before
     * saveOrder writes it. A line that fails to parse is reported and skipped, while other
     * failures show a message, re-enable Submit and are reported.
     */
    public void buildAndSaveOrder() {
        try {
            JSONObject values = new JSONObject();
            JSONObject productObj = new JSONObject();
            JSONArray itemListArray = new JSONArray();
            JSONObject productCategoryObj = new JSONObject();
            JSONObject tableObject = new JSONObject();
            JSONObject rowObject = new JSONObject();
            itemsArray = new JSONArray();
            productMap.clear();
            JSONObject itemObj = new JSONObject();
            JSONArray itemListArrayObject = new JSONArray();
            JSONArray row1 = new JSONArray();
            for (int i = 0; i < itemLines.size(); i++) {

                if (itemLines.size() != 0) {
                    try {
                        // Each line is "category, item name, count, company"
                        String pattern = ", ";
                            // The first part is the brand the item was added under, because
                            // addCheckedItems stores selectedBrand as the tracking number and
                            // collectItemLines writes it first.
                            String trackingNumber = (itemLines.get(i)).split(pattern)[0];
                            String senderName = (itemLines.get(i)).split(pattern)[1];
                            // showSkuRows may have labelled the item with the 14-character suffix
                            // " (Unavailable)", which is cut off here, so "Tea 95gms
                            // (Unavailable)" becomes "Tea 95gms" before the price lookup.
                            if (senderName.endsWith(" (Unavailable)")) {
                                senderName = senderName.substring(0, senderName.length() - 14);
                            }
                            // The third part is the reference that addCheckedItems built, such as
                            // "Count-3".
                            String narration = (itemLines.get(i)).split(pattern)[2];
                            // The fourth part is the remark, which addCheckedItems filled with the
                            // competitor chosen at add time.
                            companyName = (itemLines.get(i)).split(pattern)[3];
                            String[] arrStr = senderName.split(" ");
                            // The pack size is the last word of the item name. "95gms" gives 95
                            // and "250ml" gives 250; any other last word, such as "gms" alone or
                            // "Xgms", leaves the size at 0.
                            String size = arrStr[arrStr.length - 1];
                            Float sizes = 0f;
                            String resultString = size.toLowerCase();
                            float value;
                            if (resultString.matches("\\d+(\\.\\d+)?gms")) {
                                // The unit is cut from the word in its original case, so "95GMS"
                                // also matches after lower-casing and gives 95.
                                value = Float.valueOf(size.substring(0, size.length() - 3));
                                sizes= value;

                            }
                            else if (resultString.matches("\\d+(\\.\\d+)?ml")) {
                                value = Float.valueOf(size.substring(0, size.length() - 2));
                                sizes= value;

                            }

                            // These replacements strip everything but the count. For "B, Tea
                            // 95gms, Count-3, C", removing "B," leaves " Tea 95gms, Count-3, C",
                            // removing "Tea 95gms," leaves "  Count-3, C", and removing ", C"
                            // leaves "  Count-3", which splits on "-" into a count of "3".
                            String replace = (itemLines.get(i)).replaceFirst(Pattern.quote(trackingNumber + ","), "");
                            String tempStr = replace.replaceAll(" \\(Unavailable\\)","");
                            String replace2 = tempStr.replaceFirst(Pattern.quote(senderName + ","), "");
                            String replace3 = replace2.replaceFirst(Pattern.quote(", " + companyName), "");


                            // If more than the count survives, for instance because a name
                            // contains a comma, extract has several parts. The item object below
                            // then stays empty and is removed from the text later.
                            List<String> extract = Arrays.asList(replace3.split(","));
                            // productMap is emptied at the start of each build, so a retried
                            // submit does not list the items twice.
                            if (!productMap.containsKey(trackingNumber)) {
                                JSONArray categoryArray = new JSONArray();
                                itemObj = new JSONObject();
                                row1 = new JSONArray();
                                values = new JSONObject();
                                // channelType is never set back to "" in this class. One line
                                // whose company lacks ProductCatalog.ownCompanyName therefore makes the
                                // whole saved row a "conversion" entry.
                                if (!companyName.toUpperCase().contains(ProductCatalog.ownCompanyName)) {
                                    channelType = "Other";
                                }
                                // Only a single remaining part is read: the text after "-" becomes
                                // the count, kept as a string.
                                if (extract.size() == 1) {
                                    String label = extract.get(0).split("-")[0].replace(" ", "");
                                    String count = extract.get(0).split("-")[1];
                                    values.put("type",trackingNumber);
                                    values.put("count",count);
                                    row1.put(values);
                                    itemObj.put("ItemName",senderName);
                                    // The price is looked up with the name after the suffix was
                                    // removed. A name missing from priceMap gives null, and
                                    // org.json drops a key whose value is null, so that item has
                                    // no "price".
                                    itemObj.put("price", priceMap.get(senderName));
                                    itemObj.put("count",count);
                                    itemObj.put("CompanyName",companyName);
                                    // Math.round on the Float gives a whole number, so 95 stays 95
                                    // and 95.5 becomes 96. A size that matched no unit is written
                                    // as 0.
                                    itemObj.put("size",Math.round(sizes));
                                }

                                categoryArray.put(itemObj);
                                productMap.put(trackingNumber, categoryArray);

                            } else {
                                // A later line of the same category reuses the array stored for
                                // it, so every item of a brand ends up in one "itemList".
                                JSONArray categoryArray = productMap.get(trackingNumber);
                                itemObj = new JSONObject();
                                row1 = new JSONArray();
                                values = new JSONObject();
                                if (!companyName.toUpperCase().contains(ProductCatalog.ownCompanyName)) {
                                    channelType = "Other";
                                }
                                if (extract.size() == 1) {
                                    String label = extract.get(0).split("-")[0].replace(" ", "");
                                    String count = extract.get(0).split("-")[1];
                                    values.put("type",trackingNumber);
                                    values.put("count",count);
                                    row1.put(values);
                                    itemObj.put("ItemName",senderName);
                                    itemObj.put("price", priceMap.get(senderName));
                                    itemObj.put("count",count);
                                    itemObj.put("CompanyName",companyName);
                                    itemObj.put("size",Math.round(sizes));
                                }
                                categoryArray.put(itemObj);
                                productMap.put(trackingNumber, categoryArray);

                            }
                        } catch(Exception error){
                            error.printStackTrace();
                            String user = userPrefs.getString("name", "N/A");
                            String id = userPrefs.getString("uId", "N/A");
                            apiClient.pushError(Log.getStackTraceString(error), id, user, requestQueue);
                        }
                    }
                }

                    // Each category becomes one object. The order of categories in the output
                    // follows HashMap iteration, not the order in which the items were added.
                    for (Map.Entry<String, JSONArray> entry : productMap.entrySet()) {
                        JSONObject obj = new JSONObject();
                        obj.put("itemList", entry.getValue());
                         obj.put("productCategory", entry.getKey());
                        itemsArray.put(obj);
                    }
                            String itemsText = itemsArray.toString();

                            // Drop empty item objects
                            String partlyCleaned = itemsText.replace("{},", "");
                            String cleaned = partlyCleaned.replace(",{}", "");
                            JSONArray postProductsArray = new JSONArray(cleaned);
                            // This is the orderJson field created in the Submit handler.
                            orderJson.put("items",postProductsArray);
                            // The whole orderJson text becomes a single field of the record that
                            // saveOrder builds.
                            saveOrder(orderJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("replace3","----"+e.getMessage());
            Toast.makeText(AddItemScreenMob.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
            String userName = userPrefs.getString("name", "N/A");
            String uid = userPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(e), uid, userName, requestQueue);
        }
    }

    /**
     * Row type read by saveOrder: "Other" writes a "conversion" record, and any other value writes
     * a "productive" one.
     */
    String channelType = "";


    /**
     * Saves the order only when gpsTracker has a location; without one it offers the location
     * settings and re-enables Submit, keeping pendingFlag set. Empty fields are replaced by
     * placeholder words, and the record goes to insertProductive with the save time also kept in
     * the time preferences. Afterwards ProductCatalog.pendingOrderCount is recounted,
     * ProductCatalog.orderItems is emptied, pendingFlag is cleared, and the screen moves to the
     * questionnaire or the customer screen and finishes.
     */
    public void saveOrder(String jsonValue) {
        submitButton.setEnabled(false);
        try {
            // The time uses a medium date and time format in the US locale. It is stored in the
            // record and under "dateTime".
            String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
            if (gpsTracker.getLocation() != null) {
                String record;
                String latitude = String.valueOf(gpsTracker.getLatitude());
                String longitude = String.valueOf(gpsTracker.getLongitude());
                String latitudeText;
                if (TextUtils.isEmpty(latitude)) {
                    latitudeText = "emptyLoc";
                } else {
                    latitudeText = latitude;
                }
                String longitudeText;
                if (TextUtils.isEmpty(longitude)) {
                    longitudeText = "emptyLog";
                } else {
                    longitudeText = longitude;
                }
                if (TextUtils.isEmpty(userId)) {
                    userId = "emptyId";
                }
                if (TextUtils.isEmpty(city)) {
                    city = "emptyCity";
                }
                if (TextUtils.isEmpty(store)) {
                    store = "emptyStore";
                }
                if (TextUtils.isEmpty(customerName)) {
                    customerName = "emptyName";
                }
                if (TextUtils.isEmpty(phone)) {
                    phone = "emptyPhone";
                }
                if (TextUtils.isEmpty(jsonValue)) {
                    jsonValue = "emptyJson";
                }
                if (TextUtils.isEmpty(month)) {
                    month = "emptyMonth";
                }
                if (TextUtils.isEmpty(this.year)) {
                    this.year = "emptyYear";
                }
                if (TextUtils.isEmpty(this.loggedInUser)) {
                    this.loggedInUser = "emptyloggedInUserName";
                }
                if (TextUtils.isEmpty(this.selectedAge)) {
                    this.selectedAge = "emptyselectedAge";
                }
                if (TextUtils.isEmpty(this.selectedGender)) {
                    this.selectedGender = "emptyselectedGender";
                }
                if (TextUtils.isEmpty(this.selectedArea)) {
                    this.selectedArea = "emptyselectedArea";
                }
                // Commas in the name and phone become underscores, because the record fields are
                // joined with ", ".
                this.customerName = this.customerName.replaceAll(",", "_");
                this.phone = this.phone.replaceAll(",", "_");
                // Field order is: user id, city, store, customer, logged-in user, gender, age,
                // phone, order JSON, time, month, year, row type, latitude, longitude, then the
                // area. The "conversion" row uses the placeholder-checked coordinates;
                // the "productive" row reads them from gpsTracker directly.
                if (this.channelType.equals("Other")) {
                    record = this.userId + ", " + this.city + ", " + this.store + ", " + this.customerName + ", " + this.loggedInUser + ", " + this.selectedGender + ", " + this.selectedAge + ", " + this.phone + ", " + jsonValue + ", " + time + ", " + month + ", " + this.year + ", conversion, " + latitudeText + ", " + longitudeText + ", " + this.selectedArea;
                } else {
                    record = this.userId + ", " + this.city + ", " + this.store + ", " + this.customerName + ", " + this.loggedInUser + ", " + this.selectedGender + ", " + this.selectedAge + ", " + this.phone + ", " + jsonValue + ", " + time + ", " + month + ", " + this.year + ", productive, " + this.gpsTracker.getLatitude() + ", " + this.gpsTracker.getLongitude() + ", " + this.selectedArea;
                }
                Date currentTime = new Date();
                System.out.println("Current time => " + currentTime);
                // A 12-hour "hh:mm a" time and a "dd-MMM-yyyy" date, both in the default locale,
                // are stored under "time" and "date".
                String currentDateTimeString = new SimpleDateFormat("hh:mm a").format(currentTime);
                String formattedDate = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
                System.out.println("currentDateTimeString => " + currentDateTimeString);
                System.out.println("formattedDate => " + formattedDate);
                sessionHelper.timeEditor.putString("time", currentDateTimeString);
                sessionHelper.timeEditor.putString("date", formattedDate);
                sessionHelper.timeEditor.putString("dateTime", time);
                sessionHelper.timeEditor.commit();
                dbHelper.insertProductive(record);
                sessionHelper.timeEditor.apply();
                // The pending count covers both saved tables, the "productive" one just written
                // and "non_productive".
                ProductCatalog.pendingOrderCount = dbHelper.getEntryCount("productive")+ dbHelper.getEntryCount("non_productive");
                Toast.makeText(this, "Order is saved successfull. Please connect to internet to saved on server!", Toast.LENGTH_SHORT).show();
                // clear() empties the old list for anything that still holds it, and then a new
                // empty list replaces it.
                ProductCatalog.orderItems.clear();
                ProductCatalog.orderItems = null;
                ProductCatalog.orderItems = new ArrayList<>();
                pendingFlag = false;
                // The "ProductiveQuestionnaire" module setting decides the next screen. When it is
                // "true", the questionnaire opens with type "prod" and the customer details as
                // extras; otherwise the customer screen opens.
                if (sessionHelper.modulePrefs.getString("ProductiveQuestionnaire", "false").equalsIgnoreCase("true")) {
                    sessionHelper.surveyEditor.putString("isFromBASurvey", "false");
                    sessionHelper.surveyEditor.commit();
                    sessionHelper.surveyEditor.apply();
                    Intent intent = new Intent(this, QuestionaireScreen.class);
                    intent.putExtra("type", "prod");
                    intent.putExtra("customername", this.customerName);
                    intent.putExtra("phone", this.phone);
                    intent.putExtra("selectedAge", this.selectedAge);
                    intent.putExtra("selectedGender", this.selectedGender);
                    intent.putExtra("selectedArea", this.selectedArea);
                    intent.putExtra("isFromAddScreen", "True");
                    startActivity(intent);
                    finish();
                    this.progressView.stopAnimation();
                    this.progressView.setVisibility(View.INVISIBLE);
                } else {
                    startActivity(new Intent(this, CustomerScreen.class));
                    finish();
                    this.progressView.stopAnimation();
                    this.progressView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a location nothing is saved. The progress is hidden and Submit enabled,
                // and since pendingFlag stays true, the next Submit reuses the same lines.
                showGpsDialog();
                this.progressView.stopAnimation();
                this.progressView.setVisibility(View.INVISIBLE);
                this.submitButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            this.progressView.stopAnimation();
            this.progressView.setVisibility(View.INVISIBLE);
            this.submitButton.setEnabled(true);
            String user = this.userPrefs.getString("name", "N/A");
            apiClient.pushError(Log.getStackTraceString(e), this.userPrefs.getString("uId", "N/A"), user, this.requestQueue);
        }
    }

    /**
     * Offers the system location settings. Settings opens them, and Cancel hides the progress and
     * enables Submit again.
     */
    public void showGpsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddItemScreenMob.this.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AddItemScreenMob.this.progressView.stopAnimation();
                AddItemScreenMob.this.progressView.setVisibility(View.INVISIBLE);
                AddItemScreenMob.this.submitButton.setEnabled(true);
            }
        });
        alertDialog.show();
    }

     /**
      * Looks up the SKU names of the brand in brandRanges and passes them to showSkuRows as an
      * array.
      */
     public void  loadBrandSkus(String brand){

         // brandRanges must hold an entry for this brand, or list is null. When the "skus"
         // preference was never saved, every brand holds the default SKUs.
         ArrayList<String> list = (ArrayList<String>) brandRanges.get(brand);
         String[] listArray = list.toArray(new String[list.size()]);
            showSkuRows(listArray);

    }



    /**
     * Rebuilds the grid with one count row for each SKU whose name is not already an item in
     * orderItems. SKUs that the database reports as out of stock at this store are labelled "
     * (Unavailable)". Tapping a row's label adds one to its count, and the minus button takes one
     * off.
     */
    public void showSkuRows(final String[] skus) {
        this.scrollView.setVisibility(View.VISIBLE);
        this.headerLayout.setVisibility(View.VISIBLE);
        this.checkboxGrid.setVisibility(View.VISIBLE);
        addItemButton.setVisibility(View.VISIBLE);
        this.checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);

        // Rows from the previously loaded brand are removed before the new rows are added.
        this.checkboxGrid.removeAllViews();
        this.inflater = LayoutInflater.from(this);
        for (int rowIndex = 0; rowIndex < skus.length; rowIndex++) {
            View productRow = this.inflater.inflate(R.layout.prod_row, null);
            productRow.setBackgroundColor(Color.parseColor("#EAFFFFFF"));
            Button btnMinus = (Button) productRow.findViewById(R.id.btn_minus);
            editPriceView = (TextView) productRow.findViewById(R.id.editPrice);
            skuLabel = (TextView) productRow.findViewById(R.id.skuLabel);
            // Skip SKUs that are already in the order list
            boolean flag = true;
            // Matching uses the exact sender name, so a SKU added earlier for this screen gets no
            // second row and cannot be counted twice.
            for (int currentIndex = 0; currentIndex < orderItems.size(); currentIndex++) {
                if (skus[rowIndex].equals(orderItems.get(currentIndex).getSenderName())) {
                    flag = false;
                }
            }
            if (flag) {
                skuLabel.setTypeface(boldFont);
                this.checkboxGrid.addView(productRow);
                TextView textView = skuLabel;
                // The out-of-stock list is queried from the database for each row here and again
                // on each label tap.
                if (this.dbHelper.getCurrentlyOOSProducts(this.store).contains(skus[rowIndex])) {
                    textView.setText(skus[rowIndex]+" (Unavailable)");

                } else {
                    textView.setText(skus[rowIndex]);

                }
                skuLabel.setTag(skus);
                // skuIndex points into skus, so a tap can check the availability of that exact SKU
                // again.
                final int skuIndex = rowIndex;
                // Skipped SKUs add no row, so the new row's position can differ from rowIndex
                final int finalRowIndex = this.checkboxGrid.getChildCount() - 1;
                this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.skuLabel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After the user answers No to adding more, editable is false and label
                        // taps change nothing.
                        if (editable) {
                            // Availability is checked again at tap time against the database, so a
                            // SKU that became out of stock after the rows were drawn is also held
                            // at 0.
                            if(dbHelper.getCurrentlyOOSProducts(store).contains(skus[skuIndex])){
                                // Unavailable items always stay at zero
                                String displayCount = ((TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice)).getText().toString();
                                Integer.parseInt(displayCount);
                                AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.btn_minus).setEnabled(true);
                                countView = (TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice);
                                String countDefault = Integer.toString(AddItemScreenMob.this.defaultCount);
                                AddItemScreenMob.this.countView.setText("0");

                            }else {
                                // The shown count is read back from the row's text, so the text
                                // must stay an integer; a row showing 2 shows 3 after the tap.
                                String displayCount = ((TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice)).getText().toString();
                                int displayCounts = Integer.parseInt(displayCount);
                                displayCounts++;
                                // The minus button is enabled again, because it may have been
                                // disabled when the count reached 0.
                                AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.btn_minus).setEnabled(true);
                                AddItemScreenMob.this.countView = (TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice);
                                String countDefault = Integer.toString(AddItemScreenMob.this.defaultCount);
                                AddItemScreenMob.this.countView.setText(String.valueOf(displayCounts));
                            }

                        }
                    }
                });
                // Handles the decrement. A count goes down to 0 at most: reaching 0 disables this
                // button, and a tap on the label enables it again.
                this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View qtyView) {
                        if (editable) {
                            // The count is again read from the row's text. This handler has no
                            // try, so text that is not a number throws.
                            String displayCount = ((TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice)).getText().toString();
                            int displayCounts = Integer.parseInt(displayCount);
                            displayCounts--;
                            if ((displayCounts == 0) || (displayCounts <= 0)) {
                                AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.btn_minus).setEnabled(false);

                            }
                            // A row showing 1 shows 0 after the tap, and its minus button is
                            // disabled. A result below 0 writes defaultCount instead.
                            if (displayCounts >= 0) {
                                AddItemScreenMob.this.countView = (TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice);
                                String countDefault = Integer.toString(AddItemScreenMob.this.defaultCount);
                                AddItemScreenMob.this.countView.setText(String.valueOf(displayCounts));
                            } else {
                                AddItemScreenMob.this.countView = (TextView) AddItemScreenMob.this.checkboxGrid.getChildAt(finalRowIndex).findViewById(R.id.editPrice);
                                String countDefault = Integer.toString(AddItemScreenMob.this.defaultCount);
                                AddItemScreenMob.this.countView.setText(countDefault);
                            }
                        }
                    }
                });

            }

        }
    }

    /**
     * Collects one line per item of ProductCatalog.orderItems into the emptied itemLines.
     */
    public void collectItemLines() {
        // Each item gives "brand, name, reference, remarks", for example "B, Tea 95gms, Count-3,
        // C". buildAndSaveOrder splits lines in this order.
        this.itemLines.clear();
        for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {
            String trackingNumber = ProductCatalog.orderItems.get(i).getTrackingNumber();
            String senderName = ProductCatalog.orderItems.get(i).getSenderName();
            String narration = ProductCatalog.orderItems.get(i).getReferenceNumber();
            String remarks = ProductCatalog.orderItems.get(i).getRemarks();
            this.itemLines.add(trackingNumber + ", " + senderName + ", " + narration + ", " +remarks);
        }
    }



    /**
     * Appends one InterceptedItem to orderItems for each grid row whose count is not 0, and sets
     * hasItems when at least one is added. Each item takes selectedBrand, the label text including
     * any " (Unavailable)" suffix, "Count-" plus the count, the count as pages, and
     * selectedCompetitor as remarks.
     */
    public void addCheckedItems() {
        for (int i = 0; i < this.checkboxGrid.getChildCount(); i++) {
            View row = this.checkboxGrid.getChildAt(i);
            Button btnMinus = (Button) row.findViewById(R.id.btn_minus);
            this.editPriceView = (TextView) row.findViewById(R.id.editPrice);
            this.skuLabel = (TextView) row.findViewById(R.id.skuLabel);
            this.currentItem = new InterceptedItem();
            // The count comes from the row's text, so every row must show an integer; rows left at
            // 0 are skipped.
            int count =Integer.parseInt(this.editPriceView.getText().toString());
            if (count!=0){
                String line = this.skuLabel.getText().toString() + ", " + "Count"+ ", " + count ;
                this.currentItem.setTrackingNumber(this.selectedBrand);
                this.currentItem.setSenderName(this.skuLabel.getText().toString());
                this.currentItem.setReferenceNumber("Count"+"-" + this.editPriceView.getText().toString());
                this.currentItem.setPages(count);
                this.currentItem.setRemarks(this.selectedCompetitor);
                this.orderItems.add(this.currentItem);
                this.hasItems = true;
            }

        }
    }


    /**
     * Back always opens the customer screen and finishes this one, so this screen's item list goes
     * with it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CustomerScreen.class));
        finish();
    }

    /**
     * Loads the lists and session values and then binds and styles the views. Brands, competitors
     * per brand and SKUs per brand come from the "ranges", "rangesCompetitor" and "skus" item
     * preferences, or from ProductCatalog defaults when a preference reads "N/A". The customer
     * details come from the Intent, and the user id, name, city and store from the default
     * preferences. It also creates the database helper, request queue, ServerApi and location
     * helper that later steps use.
     */
    public void loadSessionAndViews() {
        try {
            ProductCatalog.appContext = this;
            this.sessionHelper = PreferenceManager2.getInstance(this);
            String brandSkusJson = this.sessionHelper.itemPrefs.getString("skus", "N/A");
            String rangesJson = this.sessionHelper.itemPrefs.getString("ranges", "N/A");
            String rangeCompetitorJson = this.sessionHelper.itemPrefs.getString("rangesCompetitor", "N/A");
            this.brands = new String[0];
            // "N/A" marks a preference that was never saved. The stored value is a JSON array of
            // brand names.
            if (rangesJson.equals("N/A")) {
                this.brands = ProductCatalog.categories;
            } else {
                Gson gson = new Gson();
                ArrayList<String> array = new ArrayList<>();
                array = gson.fromJson(rangesJson, (new TypeToken<ArrayList<String>>() {}).getType());
                this.brands = array.<String>toArray(new String[array.size()]);
            }
            // Without "rangesCompetitor", every brand offers ProductCatalog.brandNames as competitors.
            if (!rangeCompetitorJson.equals("N/A")) {
                // The stored value is a JSON object keyed by brand name whose values are lists of
                // competitor names.
                this.brandCompetitors = new Gson().fromJson(rangeCompetitorJson, (new TypeToken<Map<String, List<String>>>() {

                }).getType());
            } else {
                for (String brand : this.brands) this.brandCompetitors.put(brand, new ArrayList<>(Arrays.asList(ProductCatalog.brandNames)));
            }
            if (brandSkusJson.equals("N/A")) {
                String[] productNames = ProductCatalog.dipittProductNames;
                for (String brand : this.brands) this.brandRanges.put(brand, new ArrayList<>(Arrays.asList(productNames)));
            } else {
                // The stored SKU map is keyed by brand name, like the competitor map, and replaces
                // the empty map wholesale.
                this.brandRanges = new Gson().fromJson(brandSkusJson, (new TypeToken<Map<String, List<String>>>() {

                }).getType());
            }
            this.userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            this.userPrefsEditor = this.userPrefs.edit();
            this.testPrefs = getSharedPreferences("test", MODE_PRIVATE);
            this.testPrefsEditor = this.testPrefs.edit();
            this.prodPricePrefs = getSharedPreferences("prodPrice", MODE_PRIVATE);
            this.prodPricePrefs.edit();
            this.gpsTracker = new LocationHelper(this);
            String user = this.userPrefs.getString("uId", "N/A");
            String cityVal = this.userPrefs.getString("city", "N/A");
            String storeVal = this.userPrefs.getString("store", "N/A");
            this.loggedInUser = this.userPrefs.getString("name", "N/A");
            Log.d("loggedInUserName--", this.loggedInUser);
            this.monthFormat = new SimpleDateFormat("MMMM");
            this.now = new Date();
            // The month is written out in full, for example its full English name in an English
            // locale, and the year comes from Calendar; both go into the saved record.
            this.month = this.monthFormat.format(this.now) + "";
            this.year = Calendar.getInstance().get(Calendar.YEAR) + "";
            this.requestQueue = Volley.newRequestQueue(this);
            this.dbHelper = new TapalDatabaseHelper(this);
            this.apiClient = new ServerApi();
            this.sessionHelper = PreferenceManager2.getInstance(this);
            this.itemLines = new ArrayList<>();
            Intent intent = getIntent();
            // Missing extras give null. saveOrder treats null the same as empty and writes its
            // placeholder words instead.
            this.customerName = intent.getStringExtra("name");
            this.selectedAge = intent.getStringExtra("rangeAge");
            this.selectedGender = intent.getStringExtra("rangeGender");
            this.selectedArea = intent.getStringExtra("rangeArea");
            this.phone = intent.getStringExtra("phone");
            String range = intent.getStringExtra("range");
            intent.getStringExtra("conversion");
            this.timestamp = intent.getStringExtra("timestamp");
            this.userId = user;
            this.city = cityVal;
            this.store = storeVal;
            this.orderItems = new ArrayList<>();
            this.brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
            // The view with id brandSpinner1 serves as the competitor spinner. It is hidden later
            // in this method until a brand is picked.
            this.competitorSpinner = (Spinner) findViewById(R.id.brandSpinner1);
            this.competitorSpinner.setVisibility(View.VISIBLE);
            this.regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            this.boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
            this.headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
            this.scrollView = (ScrollView) findViewById(R.id.scrollView);
            this.checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
            this.scrollView.setVisibility(View.INVISIBLE);
            this.headerLayout.setVisibility(View.INVISIBLE);
            this.checkboxGrid.setVisibility(View.INVISIBLE);
            LayoutInflater.from(this);
            BrandAdapter ba = new BrandAdapter(this, R.layout.custom_textview);
            ba.addAll(this.brands);
            ba.add("Select Brand");
            this.brandSpinner.setAdapter(ba);
            this.brandSpinner.setSelection(ba.getCount());
            // First brand listener. resetBrandSpinner installs the same behaviour later, with a 15
            // text size and the Add Item button shown as well.
            this.brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) adapterView.getChildAt(0)).setTextSize(14.0f);
                        ((TextView) adapterView.getChildAt(0)).setTypeface(AddItemScreenMob.this.regularFont);
                        if (AddItemScreenMob.this.brandSpinner.getSelectedItem() != "Select Brand") {
                            AddItemScreenMob.this.selectedBrand = AddItemScreenMob.this.brandSpinner.getSelectedItem().toString();
                            AddItemScreenMob.this.loadingDialog.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AddItemScreenMob.this.loadBrandSkus(AddItemScreenMob.this.selectedBrand);
                                    AddItemScreenMob.this.rangeView.setVisibility(View.VISIBLE);
                                    // This is the same lookup as in resetBrandSpinner, with the
                                    // same need for an entry in brandCompetitors.
                                    ArrayList<String> list = (ArrayList<String>) brandCompetitors.get(selectedBrand);
                                    String[] listArray = list.toArray(new String[list.size()]);
                                    setupCompetitorSpinner(selectedBrand, listArray);
                                    lastBrand = AddItemScreenMob.this.selectedBrand;
                                    AddItemScreenMob.this.loadingDialog.dismiss();
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String userName = AddItemScreenMob.this.userPrefs.getString("name", "N/A");
                        String uid = AddItemScreenMob.this.userPrefs.getString("uId", "N/A");
                        AddItemScreenMob.this.apiClient.pushError(Log.getStackTraceString(e), uid, userName, AddItemScreenMob.this.requestQueue);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.sideBar);
            this.itemListView = (ListView) findViewById(R.id.listView);
            this.progressView = (CircularProgressView) findViewById(R.id.progress_view);
            RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
            this.brandView = (TextView) findViewById(R.id.brand);
            TextView textHeader = (TextView) findViewById(R.id.textHeader);
            this.welcomeView = (TextView) findViewById(R.id.welcomeTxt);
            this.storeView = (TextView) findViewById(R.id.store_name);
            this.tertiaryView = (TextView) findViewById(R.id.tertiaryData);
            this.syncView = (TextView) findViewById(R.id.syncData);
            this.usernameLabel1 = (TextView) findViewById(R.id.welcomeTxt1);
            this.storeLabel1 = (TextView) findViewById(R.id.store_name1);
            this.syncLabel1 = (TextView) findViewById(R.id.syncData1);
            this.tertiaryLabel1 = (TextView) findViewById(R.id.tertiaryData1);
            this.usernameLabel1.setTypeface(this.regularFont);
            this.storeLabel1.setTypeface(this.regularFont);
            this.syncLabel1.setTypeface(this.regularFont);
            this.tertiaryLabel1.setTypeface(this.regularFont);
            this.welcomeView.setTypeface(this.regularFont);
            this.storeView.setTypeface(this.regularFont);
            this.tertiaryView.setTypeface(this.regularFont);
            this.syncView.setTypeface(this.regularFont);
            this.selectedItemView = (TextView) findViewById(R.id.selected_item);
            this.selectedItemView.setTypeface(this.regularFont);
            // Header labels show the customer name, phone, age and gender passed in the Intent.
            this.welcomeView.setText("Name:" + this.customerName);
            this.storeView.setText("PhoneNo:" + this.phone);
            this.tertiaryView.setText("Age:" + this.selectedAge);
            this.syncView.setText("Gender:" + this.selectedGender);

            this.usernameLabel1.setText("username:" + this.loggedInUser);
            this.storeLabel1.setText(this.store + "Imtiaz Gulshan e iqbal");
            this.tertiaryLabel1.setText(this.timestamp);
            ImageView backImage = (ImageView) findViewById(R.id.headerImage);
            TextView addItemTxt = (TextView) findViewById(R.id.txtItem);
            this.emptyTextView = (TextView) findViewById(R.id.txtEmpty);
            this.rangeView = (TextView) findViewById(R.id.range);
            this.addItemButton = (Button) findViewById(R.id.addItem);
            this.submitButton = (Button) findViewById(R.id.submitBtn);
            this.userNameView = (TextView) findViewById(R.id.userName);
            this.phoneView = (TextView) findViewById(R.id.phoneNo);
            this.rightImage = (ImageView) findViewById(R.id.headerRightImage);
            this.brandView.setVisibility(View.VISIBLE);
            this.rangeView.setVisibility(View.INVISIBLE);
            this.addItemButton.setVisibility(View.INVISIBLE);
            this.competitorSpinner.setVisibility(View.INVISIBLE);
            this.progressView.setVisibility(View.INVISIBLE);
            this.rangeView.setTypeface(this.boldFont);
            this.brandView.setTypeface(this.boldFont);
            this.addItemButton.setTypeface(this.boldFont);
            this.userNameView.setTypeface(this.regularFont);
            this.phoneView.setTypeface(this.regularFont);
            this.addItemButton.setVisibility(View.INVISIBLE);
            // Html.fromHtml renders the label prefixes in bold before the customer name and phone.
            this.userNameView.setText(Html.fromHtml("<b>Customer: </b>" + this.customerName));
            this.phoneView.setText(Html.fromHtml("<b>Phone#: </b>" + this.phone));
        } catch (Exception e) {
            e.printStackTrace();
            String user = this.userPrefs.getString("name", "N/A");
            String uid = this.userPrefs.getString("uId", "N/A");
            apiClient.pushError(Log.getStackTraceString(e), uid, user, this.requestQueue);
        }
    }

    /**
     * Handles only request code 1. The five permissions start as granted, and each returned result
     * overwrites its own entry. If any is refused, the user is sent to the settings when no
     * rationale is to be shown for any of them; otherwise an alert whose positive button asks
     * again appears. Other codes and empty results do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1:
                // Starting each entry as granted means a permission missing from this result does
                // not count as refused.
                Map<String, Integer> perms = new HashMap<>();
                perms.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.ACCESS_COARSE_LOCATION", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], Integer.valueOf(grantResults[i]));
                    }
                    if (perms.get("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || perms.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                            perms.get("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || perms.get("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                            perms.get("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        Log.d("Login", "Some permissions are not granted ask again ");

                        // All five checks return false when the user chose not to be asked again,
                        // so the app can only point to the settings.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                            return;
                        }
                        this.sessionHelper.showAlertDialog("Please enable required Permission for this app",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            sessionHelper.checkAndRequestPermissions(AddItemScreenMob.this);
                                        }
                                    }
                                }, this);
                        return;
                    }
                    Log.d("Login", "sms & location services permission granted");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
