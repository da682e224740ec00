/*
 * Records day-start stock counts for one customer. A category chosen in the spinner becomes
 * selectedCategory, showItemRows builds one row of number pickers per item, and the Add button
 * collects the rows with non-zero counts into selectedItems. On submit, buildCartLines flattens
 * ProductCatalog.orderItems into comma-separated lines, the submit handler parses those lines back
 * into a JSON packet grouped by category, and saveOrder writes it with the user, customer and
 * location into the local database before returning to the customer screen. A separate checkout
 * path from the popup menu sends logout and check-out requests and, on success, clears the stored
 * preferences.
 */
package com.selletix.tapalinterceptionapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.Helper.ItemListAdapter;
import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.InterceptedItem;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;
import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are written once in setupViews and then read by the listeners attached in onCreate
 * and by the helper methods. Nothing is restored from savedInstanceState, so a recreated screen
 * starts again with no rows, an empty selectedCategory and the spinner hint selected.
 */
public class DayStartAddItemScreen extends AppCompatActivity {
    /**
     * These are the default shared preferences. setupViews reads uId, city, store and name from
     * them. After a successful checkout, submitOrder wipes every key through prefsEditor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Filled by collectQuantities and handed to ItemListAdapter after each add. The submit path
     * does not read this list: buildCartLines takes its items from ProductCatalog.orderItems.
     */
    ArrayList<InterceptedItem> selectedItems;
    Button addItemButton;
    /**
     * Set to true on the first submit tap. A later tap after a failure, which re-enables the
     * button, then reuses cartLines instead of appending the same lines again.
     * clearCartAndOpenCustomers sets it back to false.
     */
    boolean submitted = false;
    ImageView menuButton;
    LinearLayout headerLayout;
    ScrollView scrollView;
    LinearLayout checkboxGrid;
    LocationHelper locationHelper;

    /**
     * These values end up in the record saved by saveOrder. customerName, phone and range come
     * from intent extras and are null when an extra is absent. month and year are fixed when
     * setupViews runs, and the preference-backed fields fall back to N/A.
     */
    String loggedInUserName, userId, city, store, customerName, phone, range, month, year;
    ServerApi webService;
    TapalDatabaseHelper orderDatabase;
    DateFormat monthFormat;
    Date today;
    ImageView headerImage;
    TextView headerView, subtitleView;
    Button submitButton;
    LayoutInflater inflater, rowInflater;
    RelativeLayout sideBar, toolbar;
    ListView itemListView;
    Typeface regularFont, boldFont;
    InterceptedItem currentItem;
    ItemListAdapter itemAdapter;
    CircularProgressView progressView;
    RequestQueue requestQueue;
    /**
     * Text form of the cart, one line per item. Each line holds the category, the item label and
     * then one or two count fields, separated by a comma and a space. buildCartLines only appends
     * to it; the submit handler splits each line back into fields.
     */
    ArrayList<String> cartLines;
    String selectedBrand;
    PreferenceManager2 networkHelper;
    TextView dateView, itemView, emptyView, rangeView;
    Spinner brandSpinner;


    /**
     * Spinner entries in display order, with a hint appended after them. Each string is also the
     * key that showItemsForCategory, collectQuantities, showItemRows and buildCartLines compare
     * against. Renaming one here means changing every one of those comparisons.
     */
    String[] categories = {"PC-Aerosols", "PC-Coils & Powder", "PC-Milk Liquids", "PC-Liquid Electrics", "PC-Repellants",
    "Home Cleaning", "Air Care"};
    /**
     * Row labels per category. showItemRows creates one row per string, in array order. That
     * string becomes the item name in the cart line and the ItemName in the submitted JSON.
     */
    String[] aerosolItems = {"Baygon F.I.K Aerosol Can", "Baygon M.I.K Aerosol Can", "Baygon C.I.K Aerosol Can"};
    String[] coilItems = {"Bagyon Jumbo Coil", "Finis Lavernder Coil", "Bagyon Powder - Plastic 100gm"};
    String[] liquidElectricItems = {"Liqiud Electric Main Unit", "Liqiud Electric Refill"};
    String[] repellentItems = {"OFF! Repellent Over Time Lotion", "OFF! Repellent Kids Lotion", "OFF! Repellent Soft & Scented Lotion"};
    String[] milkLiquidItems = {"Finis MIK Liquid - 2.75 Ltr Bottle Purple", "Finis MIK Liquid - 800 ml Bottle Purple", "Finis MIK Liquid - 420 ml Bottle Amber", "Spray Pump"};
    String[] homeCleaningItems = {"Finis Daily Mop White Phenyle - 2.75 ltr Bottle", "Finis Daily Mop White Phenyle - 1 ltr Bottle", "Finis DMP Concentrate - 225 ml Bottle", "Finis DMP Concentrate - 425 ml Bottle"};
    String[] airCareItems = {"Glade T&F Unit - Wild Lavender", "Glade T&F Unit - Morning Fresh", "Glade T&F Refill - Wild Lavender", "Glade T&F Refill  - Morning Fresh", "Glade Hang it Fresh Lavender", "Glade Hang it Fresh Floral",
            "Glade Hang it Fresh Cool", "Glade Hang it Fresh Jasmine", "Glade Aerosol 300 ml Lavender", "Glade Aerosol 300 ml Rose", "Glade Aerosol 300 ml Jasmine", "Glade Aerosol 300 ml Morning Fresh", "Glade Aerosol 300 ml Rasberry",
            "Glade Aerosol 300 ml I love you", "Glade Aerosol 300 ml Floral Perfection", "Glade Aerosol 300 ml Ocean & Escape", "Glade Aerosol 300 ml Harmany"};

    String[] vegetarianItems = {"Daal Masala", "Vegetable Masala"};
    String[] orientalItems = {"Egg Fried Rice", "Manchurian", "Chowmein"};
    String[] meatTenderiserItems = {"Meat Tenderizer"};
    String[] kebabItems = {"Chapli Kabab", "Chicken Broast", "Hunter Beef", "Shami Kabab", "Dahi Bara Mix", "Pakora Mix"};
    String[] chaatItems = {"Chaat Masalah"};
    String[] shoopItems = {"Shoop Chicken 2+1", "Shoop Masalah 2+1", "Shoop Chatpata 2+1"};
    /**
     * Category whose rows are currently built. The spinner listener sets it before the rows are
     * made. While it is still empty, showItemRows uses the default header and collectQuantities
     * uses the three-picker branch.
     */
    String selectedCategory = "";
    /**
     * The header labels and the label of the row being built or read. They are overwritten for
     * each row, so after any loop they refer only to the last row. collectQuantities reassigns
     * skuLabel for every row it reads.
     */
    TextView skuLabel, sachetView, spView, dpView, display;
    /**
     * Reassigned for each row in showItemRows only to set fonts. No click handler is attached to
     * them in this class.
     */
    Button increment, decrement;


    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * loads the user from preferences and the customer from the intent, and creates the network,
     * database and location helpers. It then hides the entry area, fills the spinner with the hint
     * selected, and writes the date line.
     */
    public void setupViews() {
        ProductCatalog.currentActivity = DayStartAddItemScreen.this;
        prefs = PreferenceManager.getDefaultSharedPreferences(DayStartAddItemScreen.this);
        prefsEditor = prefs.edit();
        locationHelper = new LocationHelper(DayStartAddItemScreen.this);
        // getString falls back to N/A for a missing key, so these four fields are never null after
        // this point.
        userId = prefs.getString("uId", "N/A");
        city = prefs.getString("city", "N/A");
        store = prefs.getString("store", "N/A");
        loggedInUserName = prefs.getString("name", "N/A");
        // MMMM formats the full month name in the device's default locale. month and year are
        // taken once here and saved unchanged, even if the screen stays open past the end of the
        // month.
        monthFormat = new SimpleDateFormat("MMMM");
        today = new Date();
        month = String.valueOf(monthFormat.format(today));
        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // A single Volley queue for this screen. It is passed into each ServerApi call made in
        // submitOrder.
        requestQueue = Volley.newRequestQueue(DayStartAddItemScreen.this);
        orderDatabase = new TapalDatabaseHelper(DayStartAddItemScreen.this);
        webService = new ServerApi();
        networkHelper = PreferenceManager2.getInstance(DayStartAddItemScreen.this);
        cartLines = new ArrayList<String>();

        // Customer details arrive as string extras. Any extra the caller did not supply is null
        // here.
        Intent intent = getIntent();
        customerName = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        range = intent.getStringExtra("range");
        String conversion = intent.getStringExtra("conversion");

        selectedItems = new ArrayList<InterceptedItem>();

        brandSpinner = (Spinner) findViewById(R.id.brandSpinner); // Calling the Brand Name Spinner
        brandSpinner.bringToFront();
        // createFromAsset throws a RuntimeException when the font file is missing from assets, so
        // both files must ship with the app.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        headerLayout.bringToFront();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.bringToFront();

        checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
        checkboxGrid.bringToFront();


        // The category header, the scroll area and the row container stay invisible until
        // showItemRows runs. Nothing can be counted before a category has been chosen.
        scrollView.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.INVISIBLE);
        checkboxGrid.setVisibility(View.INVISIBLE);
        inflater = LayoutInflater.from(this);


        // The hint is added after the seven categories, so spinner positions 0 to 6 are the
        // categories in array order.
        BrandAdapter dataAdapter = new BrandAdapter(this, R.layout.custom_textview);

        dataAdapter.addAll(categories);
        dataAdapter.add("Select Range");
        brandSpinner.setAdapter(dataAdapter);
        brandSpinner.setSelection(dataAdapter.getCount());
        // Each real selection rebuilds the rows for that category. Picker counts on the previous
        // rows that were not yet added are lost, because showItemRows removes those rows first.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(22);
                ((TextView) parent.getChildAt(0)).setTypeface(regularFont);


                // This compares references, not text; both sides are the same "Select Range"
                // literal. When the appended hint entry is selected, selectedCategory,
                // selectedBrand and the current rows stay as they are.
                if (brandSpinner.getSelectedItem() != "Select Range") {
                    // selectedCategory must be set before showItemsForCategory runs, because
                    // showItemRows reads it to choose the header and which pickers to hide.
                    // Swapping these two lines would build the new items under the previous
                    // category's layout.
                    selectedCategory = brandSpinner.getSelectedItem().toString();
                    showItemsForCategory(brandSpinner.getSelectedItem().toString());
                    selectedBrand = brandSpinner.getSelectedItem().toString();
                }

            }

            // Nothing needs resetting when the spinner loses its selection, so this callback is
            // left empty.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sideBar = (RelativeLayout) findViewById(R.id.sideBar);
        itemListView = (ListView) findViewById(R.id.listView);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        headerView = (TextView) findViewById(R.id.textHeader);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        itemView = (TextView) findViewById(R.id.txtItem);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        rangeView = (TextView) findViewById(R.id.range);
        addItemButton = (Button) findViewById(R.id.addItem);
        submitButton = (Button) findViewById(R.id.submitBtn);
        dateView = (TextView) findViewById(R.id.userName);
        subtitleView = (TextView) findViewById(R.id.phoneNo);
        menuButton = (ImageView) findViewById(R.id.headerRightImage);
        // The submit button stays hidden until the first successful add. From a fresh screen there
        // is no way to submit before something has been added.
        submitButton.setVisibility(View.GONE);
        // bringToFront moves a view to the top of its parent's drawing order. When several of
        // these views share a parent, the order of these calls decides which one draws on top.
        menuButton.bringToFront();
        dateView.bringToFront();
        subtitleView.bringToFront();
        toolbar.bringToFront();
        submitButton.bringToFront();
        itemView.bringToFront();
        emptyView.bringToFront();
        sideBar.bringToFront();
        itemListView.bringToFront();
        headerImage.bringToFront();
        headerView.bringToFront();
        rangeView.bringToFront();
        addItemButton.bringToFront();
        progressView.bringToFront();
        // The progress spinner exists from the start but is shown only while submit, save or
        // checkout work is running.
        progressView.setVisibility(View.INVISIBLE);
        headerView.setTypeface(boldFont);
        rangeView.setTypeface(boldFont);
        itemView.setTypeface(boldFont);
        emptyView.setTypeface(regularFont);
        addItemButton.setTypeface(boldFont);
        submitButton.setTypeface(boldFont);
        dateView.setTypeface(regularFont);
        subtitleView.setTypeface(regularFont);

        // With the US medium style the text has the shape Mmm d, yyyy h:mm:ss a, so the third
        // space-separated token is the year.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        String dateTime = df.format(new Date());

        // keep the date part up to and including the year
        String[] listData = dateTime.split(" ");
        // For that shape the tokens are: month, day with its comma, year, time and marker.
        // Splitting the full text on the year and appending the year again gives Mmm d, yyyy
        // without the time.
        String time = listData[2];
        String extracted_date = dateTime.split(time)[0].concat(time);

        // Html.fromHtml renders the bold tags. The views with ids userName and phoneNo are reused
        // here to show the date and a fixed subtitle.
        dateView.setText(Html.fromHtml("<b>"+"Date: "+"</b>" +extracted_date));
        subtitleView.setText(Html.fromHtml("<b>"+"Recording Day Start Stock "+"</b>"));
    }

    /**
     * Maps a category name to its item array and builds the rows with equals comparisons. A name
     * that matches no branch changes nothing on screen, so the rows of the previous category stay
     * visible.
     */
    public void showItemsForCategory(String brandName) {
        if (brandName.equals("PC-Aerosols")) {
            showItemRows(aerosolItems);

        } else if (brandName.equals("OFF! Repellent Soft & Scented Lotion 50ml")) {
            showItemRows(kebabItems);

        } else if (brandName.equals("PC-Coils & Powder")) {
            showItemRows(coilItems);

        } else if (brandName.equals("PC-Liquid Electrics")) {
            showItemRows(liquidElectricItems);

        } else if (brandName.equals("PC-Repellants")) {
            showItemRows(repellentItems);

        } else if (brandName.equals("PC-Milk Liquids")) {
            showItemRows(milkLiquidItems);

        } else if (brandName.equals("Air Care")) {
            showItemRows(airCareItems);

        } else if (brandName.equals("Vegetarian")) {
            showItemRows(vegetarianItems);

        } else if (brandName.equals("Meat Tenderiser")) {
            showItemRows(meatTenderiserItems);

        } else if (brandName.equals("Oriental")) {
            showItemRows(orientalItems);

        } else if (brandName.equals("Home Cleaning")) {
            showItemRows(homeCleaningItems);

        } else if (brandName.equals("Chaat Masalah")) {
            showItemRows(chaatItems);

        } else if (brandName.equals("Shan Shoop")) {
            showItemRows(shoopItems);

        }
    }

    /**
     * Appends one line per item in the shared ProductCatalog.orderItems and never clears cartLines
     * first, which is why the submit handler calls it only once per cycle. The tracking number
     * holds the category name and decides which InterceptedItem fields are read. Each branch
     * mirrors the fields collectQuantities writes for that category.
     */
    public void buildCartLines() {
        for (int i = 0; i < ProductCatalog.orderItems.size(); i++) {
            Log.d("Item", "----" + ProductCatalog.orderItems.get(i));
            String tracking = ProductCatalog.orderItems.get(i).getTrackingNumber();


            // Single-count categories keep the count text in the reference number. An item
            // labelled Unit X with reference Count-3 becomes the line Air Care, Unit X, Count-3.
            if (tracking.equals("PC-Coils & Powder") || tracking.equals("PC-Milk Liquids") || tracking.equals("PC-Liquid Electrics") || tracking.equals("Home Cleaning") || tracking.equals("Air Care")) {
                Log.d("Item1", "----" + ProductCatalog.orderItems.get(i).getSenderName());
                String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                String reference = ProductCatalog.orderItems.get(i).getReferenceNumber();
                Log.d("bottle---", reference + "--->" + senderName);
                cartLines.add(tracking + ", " + senderName + ", " + reference);

            } else if (tracking.equals("PC-Repellants")) {
                String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                String reference = ProductCatalog.orderItems.get(i).getReferenceNumber();
                cartLines.add(tracking + ", " + senderName + ", " + reference);

            } else if (tracking.equals("Shan Shoop")) {
                String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                String splitSenderName = senderName.split(" ")[0]+" ";
                String removeSpace = senderName.split(" ")[1];
                String finalSenderName = removeSpace.replace(" ", "");


                String recipient = ProductCatalog.orderItems.get(i).getStatus();
                String finalPromotional = recipient.replace(" ","");
                Log.d("Promo---","-->"+finalPromotional);

                cartLines.add(tracking + ", " + splitSenderName.concat(finalSenderName) + ", " + finalPromotional);

            } else if (tracking.equals("PC-Aerosols")) {
                // With pages 2 and priority 1, an item labelled Can A gives the line PC-Aerosols,
                // Can A, 400ml-2, 600ml-1.
                if (ProductCatalog.orderItems.get(i).getPages() != 0 && ProductCatalog.orderItems.get(i).getPriority() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String recipient = ProductCatalog.orderItems.get(i).getDateReceived();
                    String subject = ProductCatalog.orderItems.get(i).getDateSent();
                    cartLines.add(tracking + ", " + senderName + ", " + recipient + ", " + subject);

                } else if (ProductCatalog.orderItems.get(i).getPages() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String recipient = ProductCatalog.orderItems.get(i).getDateReceived();
                    cartLines.add(tracking + ", " + senderName + ", " + recipient);

                } else if (ProductCatalog.orderItems.get(i).getPriority() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String subject = ProductCatalog.orderItems.get(i).getDateSent();
                    cartLines.add(tracking + ", " + senderName + ", " + subject);
                }

            } else {
                if (ProductCatalog.orderItems.get(i).getPages() != 0 && ProductCatalog.orderItems.get(i).getPriority() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String recipient = ProductCatalog.orderItems.get(i).getRecipientName();
                    String subject = ProductCatalog.orderItems.get(i).getSubject();
                    cartLines.add(tracking + ", " + senderName + ", " + recipient + ", " + subject);

                } else if (ProductCatalog.orderItems.get(i).getPages() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String recipient = ProductCatalog.orderItems.get(i).getRecipientName();
                    cartLines.add(tracking + ", " + senderName + ", " + recipient);

                } else if (ProductCatalog.orderItems.get(i).getPriority() != 0) {
                    String senderName = ProductCatalog.orderItems.get(i).getSenderName();
                    String subject = ProductCatalog.orderItems.get(i).getSubject();
                    cartLines.add(tracking + ", " + senderName + ", " + subject);
                }
            }
        }
    }

    /**
     * Reads every child row of checkboxGrid and appends one InterceptedItem per row that has a
     * non-zero value in a picker its category uses. The category at call time decides which
     * pickers are read, so it must still match the category the rows were built for; the spinner
     * listener keeps the two in step.
     */
    public void collectQuantities() {

        // collect SKUs and quantities of all the rows
        for (int i = 0; i < checkboxGrid.getChildCount(); i++) {
            View row = checkboxGrid.getChildAt(i);
            // The three pickers of a row are read in this order: number_picker_custom as sachet,
            // number_picker_custom1 as sp, and number_picker_custom2 as dp, the names showItemRows
            // gives them too.
            NumberPicker sachet = (NumberPicker) row.findViewById(R.id.number_picker_custom);
            NumberPicker sp = (NumberPicker) row.findViewById(R.id.number_picker_custom1);
            NumberPicker dp = (NumberPicker) row.findViewById(R.id.number_picker_custom2);
            skuLabel = (TextView) row.findViewById(R.id.skuLabel);


            // A fresh item is created for each row. Rows skipped by continue leave their item
            // unused, and it is never added.
            currentItem = new InterceptedItem();

            // Single-count categories read only sp, the one visible picker. For sp = 3 the item
            // gets tracking = category, sender = row label, reference = Count-3 and pages = 3.
            if (selectedCategory.equals("PC-Coils & Powder") || selectedCategory.equals("PC-Milk Liquids") || selectedCategory.equals("PC-Liquid Electrics") || selectedCategory.equals("Home Cleaning") || selectedCategory.equals("Air Care")) {
                if (sp.getValue() != 0) {
                    String itemData = skuLabel.getText().toString() + ", " + "Count" + ", " + sp.getValue();
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setReferenceNumber("Count-" + sp.getValue());
                    currentItem.setPages(sp.getValue());
                } else {
                    continue;
                }

            } else if (selectedCategory.equals("PC-Repellants")) {
                // Same handling as the single-count categories, but the reference number gets the
                // text 50ml-N.
                if (sp.getValue() != 0) {
                    String itemData = skuLabel.getText().toString() + ", " + "50ml" + ", " + sp.getValue();
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setReferenceNumber("50ml-" + sp.getValue());
                    currentItem.setPages(sp.getValue());
                } else {
                    continue;
                }
            } else if (selectedCategory.equals("PC-Aerosols")) {
                // Aerosols read sp for the 400ml count and dp for the 600ml count. The counts go
                // into pages and priority and the texts into dateReceived and dateSent, the four
                // fields buildCartLines reads back. With sp = 2 and dp = 0, only dateReceived =
                // 400ml-2 and pages = 2 are set.
                if (sp.getValue() != 0 && dp.getValue() != 0) {
                    String itemData1 = skuLabel.getText().toString() + ", " + "400ml" + ", " + sp.getValue() + ", " + "600ml" + ", " + dp.getValue();
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setDateReceived("400ml-" + sp.getValue());
                    currentItem.setPages(sp.getValue());
                    currentItem.setDateSent("600ml-" + dp.getValue());
                    currentItem.setPriority(dp.getValue());
                } else if (sp.getValue() != 0) {
                    String itemData = skuLabel.getText().toString() + ", " + "400ml" + ", " + sp.getValue();
                    Log.d("Value---","---"+sp.getValue());
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setDateReceived("400ml-" + sp.getValue());
                    currentItem.setPages(sp.getValue());
                } else if (dp.getValue() != 0) {
                    String itemData = skuLabel.getText().toString() + ", " + " 600ml" + ", " + dp.getValue();
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setDateSent("600ml-" + dp.getValue());
                    currentItem.setPriority(dp.getValue());
                } else {
                    continue;
                }
            } else if (selectedCategory.equals("Shan Shoop")) {
                // The promo-pack count is read from sp and stored as the status Promo Pack-N,
                // which buildCartLines later shortens to PromoPack-N.
                if (sp.getValue() != 0) {
                    String itemData1 = skuLabel.getText().toString() + ", " + "Promo" + " Pack, " + sp.getValue();
                    currentItem.setTrackingNumber(selectedCategory);
                    currentItem.setSenderName(skuLabel.getText().toString());
                    currentItem.setStatus("Promo Pack" + "-" + sp.getValue());
                    currentItem.setPages(sp.getValue());
                } else {
                    continue;
                }
            } else {
                // All other categories use all three pickers, including the empty category before
                // any selection. The branches below go from most to fewest non-zero pickers, so
                // the first branch that matches always covers every non-zero picker of the row.
                if (sachet.getValue() != 0 || sp.getValue() != 0 || dp.getValue() != 0) {
                    Log.d("Sub", "---");
                    // sachet goes to setUnusedValue and quantity, sp goes to recipient and pages,
                    // and dp goes to subject and priority.
                    if (sachet.getValue() != 0 && sp.getValue() != 0 && dp.getValue() != 0) {
                        String itemData = skuLabel.getText().toString() + ", "+ "Sachet-25" + ", " + sachet.getValue() + ", " + "SP-50" + ", " + sp.getValue() + ", " + "DP-100" + ", " + dp.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setUnusedValue("Sachet-" + sachet.getValue());
                        currentItem.setQuantity(sachet.getValue());
                        currentItem.setRecipientName("SP-" + sp.getValue());
                        currentItem.setPages(sp.getValue());
                        currentItem.setSubject("DP-" + dp.getValue());
                        currentItem.setPriority(dp.getValue());
                    } else if (sachet.getValue() != 0 && sp.getValue() != 0) {
                        String itemData1 = skuLabel.getText().toString() + ", "+ "Sachet-25" + ", " + sachet.getValue() + ", " + "SP-50" + ", " + sp.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setUnusedValue("Sachet-" + sachet.getValue());
                        currentItem.setQuantity(sachet.getValue());
                        currentItem.setRecipientName("SP-"+sp.getValue());
                        currentItem.setPages(sp.getValue());
                    } else if (sachet.getValue() != 0 && dp.getValue() != 0) {
                        String itemData2 = skuLabel.getText().toString() + ", "+ "Sachet-25" + ", " + sachet.getValue() + ", " + "DP-100" + ", " + dp.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setUnusedValue("Sachet-" + sachet.getValue());
                        currentItem.setQuantity(sachet.getValue());
                        currentItem.setRecipientName("DP-"+dp.getValue());
                        currentItem.setPages(dp.getValue());
                    } else if (sp.getValue() != 0 && dp.getValue() != 0) {
                        String itemData3 = skuLabel.getText().toString() + ", "+ "SP-50" + ", " + sp.getValue() + ", " + "DP-100" + ", " + dp.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setRecipientName("SP-" + sp.getValue());
                        currentItem.setPages(sp.getValue());
                        currentItem.setSubject("DP-" + dp.getValue());
                        currentItem.setPriority(dp.getValue());
                    } else if (sachet.getValue() != 0) {
                        String itemData4 = skuLabel.getText().toString() + ", "+ "Sachet-25" + ", " + sachet.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setUnusedValue("Sachet-" + sachet.getValue());
                        currentItem.setQuantity(sachet.getValue());
                    } else if (sp.getValue() != 0) {
                        String itemData5 = skuLabel.getText().toString() + ", "+ "SP-50" + ", " + sp.getValue();
                        Log.d("Value---","---"+sp.getValue());
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setRecipientName("SP-" + sp.getValue());
                        currentItem.setPages(sp.getValue());
                    } else if (dp.getValue() != 0) {
                        String itemData6 = skuLabel.getText().toString() + ", "+ " DP-100" + ", " + dp.getValue();
                        currentItem.setTrackingNumber(selectedCategory);
                        currentItem.setSenderName(skuLabel.getText().toString());
                        currentItem.setSubject("DP-" + dp.getValue());
                        currentItem.setPriority(dp.getValue());
                    } else {
                        continue;
                    }

                }else{
                    Log.d("Sub Zero", "---");
                    continue;
                }
            }
            // Reached only by a row with at least one relevant non-zero picker, because every
            // all-zero case above ends in continue.
            selectedItems.add(currentItem);
        } //end for each
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item_day_start);
        // Hides the action bar so the layout's own toolbar and header image take its place.
        getSupportActionBar().hide();
        setupViews();

        // The menu button is hidden at start. The listener below still opens the checkout popup
        // once the button is visible.
        menuButton.setVisibility(View.INVISIBLE);
        // assigning the options menu to the menu button
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        // Each tap reads every row in checkboxGrid again and appends to selectedItems, then shows
        // the whole list through a new adapter.
        addItemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is off while the rows are collected and comes back on after.
                // selectedItems is never cleared here, so after the first successful add every
                // later tap passes the size check.
                addItemButton.setEnabled(false);
                collectQuantities();
                if (selectedItems.size() != 0) {
                    // A new adapter is made on every add instead of notifying the old one. The
                    // list then shows selectedItems exactly as it is at this moment.
                    itemAdapter = new ItemListAdapter(DayStartAddItemScreen.this, selectedItems, false);

                    itemListView.setAdapter(itemAdapter);
                    submitButton.setVisibility(View.VISIBLE);
                    // Hides the rows and header and puts the spinner back on the hint, so the user
                    // must pick a category again to add more. The hidden rows stay in checkboxGrid
                    // with their picker values until showItemRows replaces them.
                    checkboxGrid.setVisibility(View.INVISIBLE);
                    headerLayout.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    setupBrandSpinner();
                }
                addItemButton.setEnabled(true);
            }
        });
        // Builds the JSON packet from cartLines and hands it to saveOrder. Each failure path shows
        // a message, stops the progress spinner and re-enables submit so the user can try again.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start progress bar here
                submitButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
                JSONObject dataPacket = new JSONObject();
                // Lines are built only on the first tap of a cycle; later taps reuse them, because
                // buildCartLines appends without clearing.
                if (!submitted) {
                    buildCartLines();
                }
                submitted = true;
                // With no lines there is nothing to send, and the else branch shows the empty-list
                // message instead.
                if (cartLines.size() != 0) {
                    try {

                        // One output group per object below. A group gets productCategory and
                        // itemList only when a line of a matching category is seen; groups left
                        // empty serialise as {} and are stripped before sending. Several
                        // categories share a group, and the last line written into a group decides
                        // its productCategory.
                        JSONObject pcliquid = new JSONObject();
                        JSONObject pcmilk = new JSONObject();

                        JSONObject shanPowderP = new JSONObject();
                        JSONObject shanOriental = new JSONObject();
                        JSONObject shanVegetarian = new JSONObject();
                        JSONObject shanNoodles = new JSONObject();
                        JSONObject shanCurry = new JSONObject();
                        JSONObject shanBBQ = new JSONObject();
                        JSONObject shanFried = new JSONObject();
                        JSONObject shanFish = new JSONObject();
                        JSONObject shanStirFried = new JSONObject();
                        JSONObject shanHaleem = new JSONObject();
                        JSONObject shanRice = new JSONObject();


                        // One item array per group. Each array keeps growing across all lines of
                        // this submit.
                        JSONArray riceArray = new JSONArray();
                        JSONArray stirFriedArray = new JSONArray();
                        JSONArray curryArray = new JSONArray();
                        JSONArray bbqArray = new JSONArray();
                        JSONArray fishArray = new JSONArray();
                        JSONArray friedArray = new JSONArray();
                        JSONArray orientalArray = new JSONArray();
                        JSONArray haleemArray = new JSONArray();
                        JSONArray vegetarianArray = new JSONArray();
                        JSONArray liquidArray = new JSONArray();
                        JSONArray pcliquidArray = new JSONArray();
                        JSONArray coilArray = new JSONArray();
                        JSONArray noodlesArray = new JSONArray();

                        JSONArray data = new JSONArray();

                        // Lines are handled in cartLines order, so within each itemList the items
                        // keep the order in which they were built.
                        for (int h = 0; h < cartLines.size(); h++) {
                            if (cartLines.size() == 0) {
                                Log.d("Do Nothing", "---");
                                continue;
                            }

                            Log.d("Hellodata", "---" + cartLines.get(h));
                            // Every line needs at least two ", "-separated fields, or cartFields[1]
                            // throws. buildCartLines always writes three or four.
                            String[] cartFields = cartLines.get(h).split(", ");
                            // str is the category and itemName is the item label, the first two
                            // fields buildCartLines writes.
                            String str = cartFields[0];
                            String itemName = cartFields[1];

                            // replaceFirst treats its first argument as a regular expression and
                            // removes the text together with the following comma. For PC-Aerosols,
                            // Can A, 400ml-2, 600ml-1 the first call leaves ' Can A, 400ml-2,
                            // 600ml-1' and the second leaves '  400ml-2, 600ml-1'.
                            String trimmedString1 = cartLines.get(h).replaceFirst(str + ",", "");
                            String finalTrimmed = trimmedString1.replaceFirst(itemName + ",", "");
                            Log.d("replace", "---" + trimmedString1);
                            Log.d("replace1", "---" + finalTrimmed);
                            Log.d("str1", "---" + str);
                            Log.d("strSecond", "---" + itemName);

                            // Splitting the remainder on commas gives one token per count, each
                            // with leading spaces; in the example above that is '  400ml-2' and '
                            // 600ml-1', size 2. Each token is later split on its hyphen into a
                            // name and a count.
                            List myList = new ArrayList(Arrays.asList(finalTrimmed.split(",")));
                            Log.d("Size", "---" + myList.size());

                            // Three-picker groups turn each token into a {type, count} object
                            // inside packetsTypes, and the count stays a string. Each line adds
                            // one {ItemName, packetsTypes} entry to this group's item array.
                            if (str.equals("Rice")) {
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachPacket = new JSONObject();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            // With three tokens the order Sachet, SP, DP is assumed and the names
                            // are not checked. ' Sachet-1, SP-4, DP-2' gives counts 1, 4 and 2 in
                            // that order.
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            // With two tokens each name is compared after removing spaces. For '
                            // SP-4, DP-2' the first token adds an SP entry and the second a DP
                            // entry. The second token is compared only against SP and DP.
                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            // A single token adds one entry whose type equals its name, so ' DP-2'
                            // gives packetsTypes [{type: DP, count: 2}]. A name other than Sachet,
                            // SP or DP adds nothing.
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                                // The packet is added to the group even when packetsTypes stayed
                                // empty.
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("packetsTypes", packetArray1);

                                Log.d("aaat", "----" + eachPacket);
                                riceArray.put(eachPacket);
                                // productCategory is rewritten with the same name for each Rice
                                // line, while itemList keeps pointing at the same growing array.
                                shanRice.put("productCategory", str);
                                shanRice.put("itemList", riceArray);
                                Log.d("aaat", "----" + shanRice);


                        } else if (str.equals("Stir Fried")) {

                            // Stir Fried lines use the same token rules as Rice. Their group and
                            // array also receive Home Cleaning lines, whose entries carry a count
                            // key instead of packetsTypes.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachPacket = new JSONObject();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("packetsTypes", packetArray1);
                                Log.d("aaat", "----" + eachPacket);
                                stirFriedArray.put(eachPacket);
                                shanStirFried.put("productCategory", str);
                                shanStirFried.put("itemList", stirFriedArray);
                        } else if (str.equals("Curry")) {

                            // Curry lines parse exactly like Rice lines into their own group. A
                            // change to the token rules has to be made in every three-picker
                            // branch, since each branch repeats them.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("packetsTypes", packetArray1);
                                Log.d("aaat", "----" + eachPacket);
                                curryArray.put(eachPacket);
                                shanCurry.put("productCategory", str);
                                shanCurry.put("itemList", curryArray);

                        } else if (str.equals("BBQ")) {

                            // BBQ lines fill their own group. A line built from a row with sachet
                            // and dp set carries only ' DP-M', so it takes the single-token path
                            // and yields one DP entry.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            // For ' Sachet-5, SP-2' the first token matches Sachet and the second
                            // SP, giving two entries; the dps object is left unused.
                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("packetsTypes", packetArray1);
                                Log.d("aaat", "----" + eachPacket);
                                bbqArray.put(eachPacket);
                                shanBBQ.put("productCategory", str);
                                shanBBQ.put("itemList", bbqArray);

                        } else if (str.equals("Fish")) {

                            // Fish lines share fishArray with Air Care lines, so that itemList can
                            // hold packetsTypes entries and count entries side by side.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("packetsTypes", packetArray1);
                                Log.d("aaat", "----" + eachPacket);
                                fishArray.put(eachPacket);
                                shanFish.put("productCategory", str);
                                shanFish.put("itemList", fishArray);

                        } else if (str.equals("Fried")) {

                            // Fried lines get the same three parsing shapes. Each line starts with
                            // fresh eachSachet, sps and dps objects, so no entry carries over from
                            // one line to the next.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                            eachPacket.put("ItemName", itemName);
                            eachPacket.put("packetsTypes", packetArray1);
                            Log.d("aaat", "----" + eachPacket);
                            friedArray.put(eachPacket);
                            shanFried.put("productCategory", str);
                            shanFried.put("itemList", friedArray);


                        } else if (str.equals("Vegetarian")) {

                            // Vegetarian lines follow the same rules and fill their own group.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                            eachPacket.put("ItemName", itemName);
                            eachPacket.put("packetsTypes", packetArray1);
                            Log.d("aaat", "----" + eachPacket);
                            vegetarianArray.put(eachPacket);
                            shanVegetarian.put("productCategory", str);
                            shanVegetarian.put("itemList", vegetarianArray);


                        } else if (str.equals("Haleem")) {

                            // Haleem lines share haleemArray and its group object with PC-Milk
                            // Liquids lines. productCategory ends up as whichever of the two
                            // categories was handled last.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                            eachPacket.put("ItemName", itemName);
                            eachPacket.put("packetsTypes", packetArray1);
                            Log.d("aaat", "----" + eachPacket);
                            haleemArray.put(eachPacket);
                            shanHaleem.put("productCategory", str);
                            shanHaleem.put("itemList", haleemArray);


                        } else if (str.equals("Meat Tenderiser")) {

                            // Meat Tenderiser items go into the same list as Coils & Powder
                            JSONObject eachPacket = new JSONObject();
                            // Output goes to coilArray and the pcmilk object shared with PC-Coils
                            // & Powder, so that group's productCategory also reflects whichever
                            // line came last.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                            eachPacket.put("ItemName", itemName);
                            eachPacket.put("packetsTypes", packetArray1);
                            Log.d("aaat", "----" + eachPacket);
                            coilArray.put(eachPacket);
                            pcmilk.put("productCategory", str);
                            pcmilk.put("itemList", coilArray);

                        } else if (str.equals("Oriental")) {

                            // Oriental lines use the same token rules and fill their own group.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject sps = new JSONObject();
                            JSONObject dps = new JSONObject();
                            if (myList.size() == 3) {
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal1);

                                eachSachet.put("type", "Sachet");
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);

                                String myfinal2 = myList.get(1).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal2);

                                sps.put("type", "SP");
                                sps.put("count", myfinal2);
                                packetArray1.put(sps);

                                String myfinal3 = myList.get(2).toString().split("-")[1];
                                Log.d("replace2", "---" + myfinal3);

                                dps.put("type", "DP");
                                dps.put("count", myfinal3);
                                packetArray1.put(dps);

                            }

                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                                if (myElementName2Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal2);
                                    packetArray1.put(sps);
                                }
                                if (myElementName2Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal2);
                                    packetArray1.put(dps);
                                }
                            }
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("Sachet")) {
                                    eachSachet.put("type", "Sachet");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                }
                                if (myElementName1Pack.equals("SP")) {
                                    sps.put("type", "SP");
                                    sps.put("count", myfinal1);
                                    packetArray1.put(sps);
                                }
                                if (myElementName1Pack.equals("DP")) {
                                    dps.put("type", "DP");
                                    dps.put("count", myfinal1);
                                    packetArray1.put(dps);
                                }
                            }

                            eachPacket.put("ItemName", itemName);
                            eachPacket.put("packetsTypes", packetArray1);
                            Log.d("aaat", "----" + eachPacket);
                            orientalArray.put(eachPacket);
                            shanOriental.put("productCategory", str);
                            shanOriental.put("itemList", orientalArray);


                        } else if (str.equals("PC-Liquid Electrics")) {
                            // Single-count categories expect exactly one token such as ' Count-3'
                            // and emit {ItemName, count: 3}, with the count kept as text. With any
                            // other token count, eachPacket stays empty but is still added. The
                            // later text replace removes such an empty entry only when a comma
                            // sits next to it.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachPacket = new JSONObject();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            pcliquidArray.put(eachPacket);
                            pcliquid.put("productCategory", str);
                            pcliquid.put("itemList", pcliquidArray);
                        } else if (str.equals("PC-Coils & Powder")) {


                            // Coils lines go to coilArray through the pcmilk object, which they
                            // share with Meat Tenderiser lines.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            coilArray.put(eachPacket);
                            pcmilk.put("productCategory", str);
                            pcmilk.put("itemList", coilArray);


                        } else if (str.equals("PC-Milk Liquids")) {

                            // Milk Liquids items go into the same list as Haleem
                            JSONObject eachPacket = new JSONObject();
                            // For the line PC-Milk Liquids, Bottle A, Count-2 the entry added is
                            // {ItemName: Bottle A, count: 2}, written into the array shared with
                            // Haleem.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            haleemArray.put(eachPacket);
                            shanHaleem.put("productCategory", str);
                            shanHaleem.put("itemList", haleemArray);
                        } else if (str.equals("Home Cleaning")) {

                            // Home Cleaning items go into the same list as Stir Fried
                            JSONObject eachPacket = new JSONObject();
                            // Home Cleaning entries are written into stirFriedArray. A Stir Fried
                            // line handled afterwards would set that group's productCategory back
                            // to Stir Fried.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            stirFriedArray.put(eachPacket);
                            shanStirFried.put("productCategory", str);
                            shanStirFried.put("itemList", stirFriedArray);
                        } else if (str.equals("Air Care")) {

                            // Air Care items go into the same list as Fish
                            JSONObject eachPacket = new JSONObject();
                            // The count is the text after the first hyphen, so ' Count-12' yields
                            // 12.
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName);
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            fishArray.put(eachPacket);
                            shanFish.put("productCategory", str);
                            shanFish.put("itemList", fishArray);
                        } else if (str.equals("PC-Repellants")) {

                            // Repellant items are sent with ' 50ml' appended to the name, for
                            // example {ItemName: Lotion A 50ml, count: 3}, in the group built on
                            // noodlesArray.
                            JSONObject eachPacket = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            if (myList.size() == 1) {
                                Log.d("hello", "--->" + myList.get(0));
                                String myElementName1 = myList.get(0).toString().replace(" ", "").split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                eachSachet.put("type", str);
                                eachSachet.put("count", myfinal1);
                                packetArray1.put(eachSachet);
                                eachPacket.put("ItemName", itemName + " 50ml");
                                eachPacket.put("count", myfinal1);
                            }
                            Log.d("aaat", "----" + eachPacket);
                            noodlesArray.put(eachPacket);
                            shanNoodles.put("productCategory", str);
                            shanNoodles.put("itemList", noodlesArray);
                        } else if (str.equals("PC-Aerosols")) {

                            // Each aerosol line becomes one or two flat entries in liquidArray,
                            // one per size, with the size added to the item name.
                            JSONObject eachPacket = new JSONObject();
                            JSONObject eachPacket2 = new JSONObject();
                            JSONArray packetArray1 = new JSONArray();
                            JSONObject eachSachet = new JSONObject();
                            JSONObject eachSachet2 = new JSONObject();
                            // For '  400ml-2, 600ml-1' the first token adds {ItemName: Can A
                            // 400ml, count: 2} and the second adds {ItemName: Can A 600ml, count:
                            // 1}. Sizes are matched by name, not by position.
                            if (myList.size() == 2) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myElementName2 = myList.get(1).toString().split("-")[0];
                                String myElementName2Pack = myElementName2.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];
                                String myfinal2 = myList.get(1).toString().split("-")[1];

                                if (myElementName1Pack.equals("400ml")) {
                                    // A new object is made before each add, so two sizes on one
                                    // line never share a JSONObject in liquidArray.
                                    eachPacket = new JSONObject();
                                    eachSachet.put("type", str + "400ml");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                    eachPacket.put("ItemName", itemName + " 400ml");
                                    eachPacket.put("count", myfinal1);
                                    liquidArray.put(eachPacket);
                                }
                                if (myElementName1Pack.equals("600ml")) {
                                    eachPacket2 = new JSONObject();
                                    eachSachet2.put("type", str + "600ml");
                                    eachSachet2.put("count", myfinal1);
                                    packetArray1.put(eachSachet2);
                                    eachPacket2.put("ItemName", itemName + " 600ml");
                                    eachPacket2.put("count", myfinal1);
                                    liquidArray.put(eachPacket2);
                                }
                                if (myElementName2Pack.equals("400ml")) {
                                    eachPacket = new JSONObject();
                                    eachSachet.put("type", str + "400ml");
                                    eachSachet.put("count", myfinal2);
                                    packetArray1.put(eachSachet);
                                    eachPacket.put("ItemName", itemName + " 400ml");
                                    eachPacket.put("count", myfinal2);
                                    liquidArray.put(eachPacket);
                                }
                                if (myElementName2Pack.equals("600ml")) {
                                    eachPacket2 = new JSONObject();
                                    eachSachet2.put("type", str + "600ml");
                                    eachSachet2.put("count", myfinal2);
                                    packetArray1.put(eachSachet2);
                                    eachPacket2.put("ItemName", itemName + " 600ml");
                                    eachPacket2.put("count", myfinal2);
                                    liquidArray.put(eachPacket2);
                                }
                            }
                            // A line with a single size produces one entry of that size only.
                            if (myList.size() == 1) {
                                String myElementName1 = myList.get(0).toString().split("-")[0];
                                String myElementName1Pack = myElementName1.replace(" ", "");
                                String myfinal1 = myList.get(0).toString().split("-")[1];

                                if (myElementName1Pack.equals("400ml")) {
                                    eachPacket = new JSONObject();
                                    eachSachet.put("type", str + "400ml");
                                    eachSachet.put("count", myfinal1);
                                    packetArray1.put(eachSachet);
                                    eachPacket.put("ItemName", itemName + " 400ml");
                                    eachPacket.put("count", myfinal1);
                                    liquidArray.put(eachPacket);
                                }
                                if (myElementName1Pack.equals("600ml")) {
                                    eachPacket2 = new JSONObject();
                                    eachSachet2.put("type", str + "600ml");
                                    eachSachet2.put("count", myfinal1);
                                    packetArray1.put(eachSachet2);
                                    eachPacket2.put("ItemName", itemName + " 600ml");
                                    eachPacket2.put("count", myfinal1);
                                    liquidArray.put(eachPacket2);
                                }
                            }

                            // The aerosol group is labelled with the category and points at
                            // liquidArray, which holds the entries of every aerosol line.
                            shanPowderP.put("productCategory", str);
                            shanPowderP.put("itemList", liquidArray);
                        }
                        }

                        // Groups are appended in this fixed order, and they keep that order in the
                        // items array that is sent.
                        data.put(shanRice);
                        data.put(shanStirFried);
                        data.put(shanCurry);
                        data.put(shanBBQ);
                        data.put(shanFish);
                        data.put(shanFried);
                        data.put(shanVegetarian);
                        data.put(shanHaleem);
                        data.put(pcmilk);
                        data.put(shanOriental);
                        data.put(pcliquid);
                        data.put(shanNoodles);
                        data.put(shanPowderP);
                        // drop the categories that received no items
                        String cleaned = data.toString().replace("{},", "").replace(",{}", "");
                        // Removing the text {}, and ,{} drops the empty groups: [{},{...},{}]
                        // becomes [{...}]. The replace works on the whole text, so an empty entry
                        // inside any itemList is dropped in the same way. The cleaned text is then
                        // parsed back into an array.
                        JSONArray items = new JSONArray(cleaned);
                        // CompanyName carries the range extra from the intent. org.json removes
                        // the key instead of storing a null when range is null.
                        dataPacket.put("CompanyName", range);
                        dataPacket.put("items", items);
                        Log.d("aaat3", "----" + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("replace3", "----" + e.getMessage());
                        // Every exception in parsing or JSON building ends here, and the same
                        // toast text is shown whatever the cause.
                        Toast.makeText(DayStartAddItemScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        submitButton.setEnabled(true);
                    }

                    // The packet is passed as JSON text and becomes a single field of the local
                    // record built in saveOrder.
                    saveOrder(dataPacket.toString());

                } else {
                    // With nothing to send, the empty-list message and view are shown and submit
                    // is re-enabled.
                    Toast.makeText(DayStartAddItemScreen.this, "Please add item to your list", Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    submitButton.setEnabled(true);
                }
            }
        });

    }

    /**
     * Checkout path. It needs network and a location fix, then sends logout and check-out through
     * ServerApi. The stored results are checked after a fixed five-second delay rather than in a
     * callback. Both results must be non-null and the logout status must not be Error for the user
     * to be sent to the login screen.
     */
    private void submitOrder() {
        try {
            Toast.makeText(DayStartAddItemScreen.this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();
            // The time sent with logout uses the default locale and format style.
            final String currentTime = DateFormat.getDateTimeInstance().format(new Date());
            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);

            if (networkHelper.isNetworkAvailable()) {
                // Without a location fix, this call only asks LocationHelper for one. The user has
                // to choose checkout again once a fix exists.
                if (locationHelper.getLocation() != null) {
                    webService.logout(userId, currentTime, requestQueue);
                    webService.checkOut(userId, String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), requestQueue);
                    // The Runnable runs on this thread's looper after 5000 ms. It reads the two
                    // results once at that moment, and nothing reads them again later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String shiftLog = webService.getLogoutStatus();
                            String responseReq = webService.getCheckoutResponse();
                            Log.d("Responsereq", "----"+shiftLog);
                            if (shiftLog != null && responseReq != null && !(shiftLog.equals("Error"))) {
                                Intent intent = new Intent(DayStartAddItemScreen.this, LoginScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // RestockMsgTime is read before the clear below, so it reaches the
                                // login screen even though all preferences are wiped.
                                intent.putExtra("RestockMsgTime", prefs.getString("RestockMsgTime", "N/A"));
                                startActivity(intent);
                                // Removes every key in the default preferences, including the user
                                // fields that setupViews loaded.
                                prefsEditor.clear();
                                prefsEditor.commit();
                                prefsEditor.apply();
                                finish();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                            } else {
                                // A null result or an Error status re-enables the three buttons
                                // that the confirm dialog disabled.
                                Toast.makeText(DayStartAddItemScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                menuButton.setEnabled(true);
                                submitButton.setEnabled(true);
                                addItemButton.setEnabled(true);
                            }
                        }
                    }, 5000);
                } else {
                    locationHelper.requestLocation();
                }
            } else {
                Toast.makeText(DayStartAddItemScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                menuButton.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Message---", e.getMessage());
        }



    }

    /**
     * Asks before checkout. Yes disables the three buttons before calling submitOrder, so no
     * second action starts while the requests run; No re-enables them. setCancelable(false) means
     * a back press or an outside tap cannot close the dialog without an answer.
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert:");
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                menuButton.setEnabled(false);
                submitButton.setEnabled(false);
                addItemButton.setEnabled(false);
                submitOrder();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                menuButton.setEnabled(true);
                submitButton.setEnabled(true);
                addItemButton.setEnabled(true);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stores the day-start record in the local database; nothing is sent to a server from here. A
     * location fix is required: without one, the GPS dialog is shown and nothing is saved.
     */
    public void saveOrder(String cartItems) {
        // Disabled first so a second tap cannot save twice. Each path that stays on this screen
        // enables it again.
        submitButton.setEnabled(false);
        try {
            // Things to Save in Local Database
            String currentTime = DateFormat.getDateTimeInstance().format(new Date());


            if (locationHelper.getLocation() != null) {
                String locLat = String.valueOf(locationHelper.getLatitude());
                String locLong = String.valueOf(locationHelper.getLongitude());

                locLat = TextUtils.isEmpty(locLat) ? "emptyLoc" : locLat;
                locLong = TextUtils.isEmpty(locLong) ? "emptyLog" : locLong;

                // Null or empty values are replaced with fixed placeholder words, so every
                // position of the joined record holds text. year has no such fallback.
                userId = TextUtils.isEmpty(userId) ? "emptyId" : userId;
                city = TextUtils.isEmpty(city) ? "emptyCity" : city;
                store = TextUtils.isEmpty(store) ? "emptyStore" : store;
                customerName = TextUtils.isEmpty(customerName) ? "emptyName" : customerName;
                phone = TextUtils.isEmpty(phone) ? "emptyPhone" : phone;
                cartItems = TextUtils.isEmpty(cartItems) ? "emptyJson" : cartItems;
                month = TextUtils.isEmpty(month) ? "emptyMonth" : month;

                loggedInUserName = TextUtils.isEmpty(loggedInUserName) ? "emptyloggedInUserName" : loggedInUserName;

                // Insert data into database
                String orderLastData = userId + ", " + city + ", " + store + ", " + customerName + ", " + loggedInUserName + ", " + phone + ", " + cartItems + ", " + currentTime + ", " + month + ", " + year + ", day_start, " + locLat + ", " + locLong;
                // The record is 13 fields joined by a comma and a space, in this order: user id,
                // city, store, customer, user name, phone, cart JSON, time, month, year, the word
                // day_start, latitude, longitude.
                Log.d("Data", "----" + orderLastData);

                orderDatabase.insertDayStart(orderLastData);

                // The pending count is the sum of the entry counts returned for daystart and
                // restock. It is refreshed right after each insert.
                ProductCatalog.pendingRestockCount = orderDatabase.getEntryCount("daystart") + orderDatabase.getEntryCount("restock");

                Toast.makeText(DayStartAddItemScreen.this, "Order is saved successfull. Please connect to internet to saved on server!", Toast.LENGTH_SHORT).show();
                // Navigation happens before the progress spinner is stopped; the activity finishes
                // inside clearCartAndOpenCustomers.
                clearCartAndOpenCustomers();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
            } else {
                // Without a fix, the dialog lets the user open location settings. Saving has to be
                // retried by tapping submit again.
                showGpsDialog();

                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }
        } catch (Exception e) {
            Log.d("Exception", "---" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(DayStartAddItemScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Empties the shared order list and then replaces it with a new one, so any code still holding
     * the old list sees it empty. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
     * customer screen in this task, and finish closes this one.
     */
    public void clearCartAndOpenCustomers() {
        ProductCatalog.orderItems.clear();
        ProductCatalog.orderItems = null;
        ProductCatalog.orderItems = new ArrayList<InterceptedItem>();
        submitted = false;
        Intent intent = new Intent(DayStartAddItemScreen.this, CustomerScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Shows the entry area and rebuilds the header and one row per item for selectedCategory,
     * which must already be set. The old rows are removed first, so counts that were not yet added
     * are lost.
     */
    public void showItemRows(String[] items) {
        scrollView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        checkboxGrid.setVisibility(View.VISIBLE);
        // inflating header layout once
        View header = null;
        // Header layout per category, using the same groups as collectQuantities: single-count,
        // aerosol, promo pack, repellant, and the three-picker default.
        if (selectedCategory.equals("PC-Coils & Powder") || selectedCategory.equals("PC-Milk Liquids") || selectedCategory.equals("PC-Liquid Electrics") || selectedCategory.equals("Home Cleaning") || selectedCategory.equals("Air Care")) {
            header = inflater.inflate(R.layout.header_coils_powder, null);
        } else if (selectedCategory.equals("PC-Aerosols")) {
            header = inflater.inflate(R.layout.header_aerosol, null);
        } else if (selectedCategory.equals("Shan Shoop")) {
            header = inflater.inflate(R.layout.header_shoop, null);
        } else if (selectedCategory.equals("PC-Repellants")) {
            header = inflater.inflate(R.layout.header_repellants, null);
        } else {
            header = inflater.inflate(R.layout.header, null);
        }

        // sachetView, spView and dpView come from the header just inflated, and the row loop below
        // changes their text and visibility. These ids must exist in every header layout, or the
        // font calls throw.
        sachetView = (TextView) header.findViewById(R.id.sachet);
        spView = (TextView) header.findViewById(R.id.sp);
        dpView = (TextView) header.findViewById(R.id.dp);
        sachetView.setTypeface(regularFont);
        spView.setTypeface(regularFont);
        dpView.setTypeface(regularFont);
        // Replaces any earlier header, so exactly one header is shown.
        headerLayout.removeAllViews();
        headerLayout.addView(header);

        // adding rows
        checkboxGrid = (LinearLayout) findViewById(R.id.checkboxGrid);
        // The container is looked up again and cleared, so no row of the previous category remains
        // before the new rows are added.
        checkboxGrid.removeAllViews();
        checkboxGrid.bringToFront();
        rowInflater = LayoutInflater.from(this);

        // One row per item, in array order. The label and picker ids are fixed by the row layout,
        // and they are the ids collectQuantities looks up.
        for (int i = 0; i < items.length; i++) {
            View layout = rowInflater.inflate(R.layout.row, null);
            // For the Count, 50ml and aerosol layouts, the first picker (sachet) is hidden. The
            // visible single picker is sp. For aerosols, dp also stays visible and holds the 600ml
            // count.
            NumberPicker sachet = (NumberPicker) layout.findViewById(R.id.number_picker_custom);
            NumberPicker sp = (NumberPicker) layout.findViewById(R.id.number_picker_custom1);
            NumberPicker dp = (NumberPicker) layout.findViewById(R.id.number_picker_custom2);
            // The header labels are changed inside the loop, once per row, with the same result
            // each time. With an empty items array the header keeps its layout's own labels.
            if (selectedCategory.equals("PC-Coils & Powder") || selectedCategory.equals("PC-Milk Liquids") || selectedCategory.equals("PC-Liquid Electrics") || selectedCategory.equals("Home Cleaning") || selectedCategory.equals("Air Care")) {
                sachet.setVisibility(View.INVISIBLE);
                dp.setVisibility(View.INVISIBLE);
                dpView.setVisibility(View.INVISIBLE);
                sachetView.setVisibility(View.INVISIBLE);
                spView.setText("Count");
            } else if (selectedCategory.equals("PC-Repellants")) {
                sachet.setVisibility(View.INVISIBLE);
                dp.setVisibility(View.INVISIBLE);
                dpView.setVisibility(View.INVISIBLE);
                sachetView.setVisibility(View.INVISIBLE);
                spView.setText("50ml");
            } else if (selectedCategory.equals("PC-Aerosols")) {
                // Aerosol rows keep dp visible and relabel the header as 400ml and 600ml, matching
                // how collectQuantities reads sp and dp for this category.
                sachet.setVisibility(View.INVISIBLE);
                sachetView.setVisibility(View.INVISIBLE);
                spView.setText("400ml");
                dpView.setText("600ml");
            } else if (selectedCategory.equals("Shan Shoop")) {
                sachet.setVisibility(View.INVISIBLE);
                dp.setVisibility(View.INVISIBLE);
                dpView.setVisibility(View.INVISIBLE);
                sachetView.setVisibility(View.INVISIBLE);
                spView.setText("Promo Pack");
            }
            // Every picker starts at 0 and cannot go below it. collectQuantities skips a row
            // when its pickers read exactly 0.
            sachet.setMin(0);
            sachet.setValue(0);

            sp.setMin(0);
            sp.setValue(0);
            dp.setMin(0);
            dp.setValue(0);

            // These listeners only log each new value. The counts are read from the pickers when
            // Add is tapped, not tracked while they change.
            sachet.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction action) {
                    Log.d("hhhhhh---->", "" + value);
                }
            });
            sp.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction action) {
                    Log.d("hhhhhh---->", "" + value);
                }
            });

            dp.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction action) {
                    Log.d("hhhhhh---->", "" + value);
                }
            });

            // Even and odd rows get two different fixed colours so that neighbouring rows are told
            // apart. Color.parseColor reads the eight-digit form with alpha first.
            layout.setBackgroundColor(Color.parseColor(i % 2 == 0 ? "#96cce9f9" : "#b4f2f7fa"));
            increment = (Button) layout.findViewById(R.id.increment);
            decrement = (Button) layout.findViewById(R.id.decrement);
            display = (TextView) layout.findViewById(R.id.display);
            skuLabel = (TextView) layout.findViewById(R.id.skuLabel);


            increment.setTypeface(boldFont);
            decrement.setTypeface(boldFont);
            display.setTypeface(boldFont);
            skuLabel.setTypeface(boldFont);

            // The row is added before its label is set. The label text is what collectQuantities
            // later reads back as the item name.
            checkboxGrid.addView(layout);

            skuLabel.setText(items[i]);


            // Every label and picker is tagged with the whole items array of this category, not
            // with its own item.
            skuLabel.setTag(items);
            sachet.setTag(items);
            sp.setTag(items);
            dp.setTag(items);
        }
    }



    /**
     * Settings opens the system location settings; the user must tap submit again after turning
     * location on. Cancel stops the progress spinner and re-enables submit.
     */
    public void showGpsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(DayStartAddItemScreen.this);
        dialog.setTitle("GPS is settings");
        dialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }


        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(true);
            }
        });
        dialog.show();
    }


    /**
     * Rebuilds the spinner after an add with the same entries and listener as setupViews, so the
     * hint is shown again and a category must be picked anew.
     */
    public void setupBrandSpinner() {
        BrandAdapter dataAdapter = new BrandAdapter(this, R.layout.custom_textview);

        dataAdapter.addAll(categories);
        dataAdapter.add("Select Range");
        brandSpinner.setAdapter(dataAdapter);
        // Selects the hint again. onItemSelected then leaves selectedCategory as it is and
        // shows no new rows.
        brandSpinner.setSelection(dataAdapter.getCount());
        // This listener duplicates the one in setupViews, so a change to one needs the same change
        // in the other.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(22);
                ((TextView) parent.getChildAt(0)).setTypeface(regularFont);


                if (brandSpinner.getSelectedItem() != "Select Range") {
                    selectedCategory = brandSpinner.getSelectedItem().toString();
                    showItemsForCategory(brandSpinner.getSelectedItem().toString());
                    selectedBrand = brandSpinner.getSelectedItem().toString();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    // initiating popup menu
    public void showPopup(View v) {
        // A new popup built from option_menu2 is anchored to the tapped view each time. The
        // listener is attached right after show, before any item can be tapped.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.option_menu2, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(optionsMenuListener);
    }

    /**
     * Only the logout item is handled, and it asks for confirmation before checkout. Returning
     * false leaves any other item unhandled.
     */
    PopupMenu.OnMenuItemClickListener optionsMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.logout:
                    showConfirmDialog("Do you want to checkout ?");
                    return true;
                default:
                    return false;
            }
        }
    };


    /**
     * Back opens the customer screen without CLEAR_TOP and without clearing
     * ProductCatalog.orderItems, so that shared list keeps its contents for the next visit.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(DayStartAddItemScreen.this, CustomerScreen.class);

        startActivity(i);
        finish();

    }
}
