/*
 * Shows one ambassador's store targets for a chosen brand range and unit, and can share the screen
 * as an image. onCreate gets the shared session and calls initViews, which reads the name and
 * store from the launching intent, loads the brand ranges and wires the brand and unit spinners.
 * The two spinner listeners share selectedBrand and selectedUnit, and they call loadTargets only
 * when both hold real choices. loadTargets posts to a summary endpoint and rebuilds the table from
 * the JSON reply. The screenshot button draws the scroll content into a bitmap, saves it as a JPEG
 * and opens a share chooser.
 */
package com.selletix.tapalinterceptionapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.TargetDetailsAdapter2;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.LookupItem;
import com.selletix.tapalinterceptionapp.Helper.TargetDetail;
import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetScreen extends AppCompatActivity {

    PreferenceManager2 session;
    RequestQueue requestQueue;
    CircularProgressView progressView;
    /**
     * Brand ranges shown in the brand spinner, filled by initViews from the stored "ranges" list
     * or from the catalog defaults.
     */
    String[] ranges;
    /**
     * Last brand choice. It holds "Select Brand" until the user picks a real entry, and the unit
     * listener checks it before loading.
     */
    private String selectedBrand;
    TextView ambassadorText;
    TextView dateTimeText;
    TextView storeNameText;
    TextView targetHeader;
    TextView assignedHeader;
    TextView achievedHeader;
    TextView percentHeader;
    RecyclerView targetsList;
    View targetsDivider;
    /**
     * Rows handed to the table adapter; each response that has targets replaces this with a new
     * list.
     */
    ArrayList<TargetDetail> targetRows;
    ArrayList<LookupItem> summaryItems;
    /**
     * Scratch row used while parsing; each row gets a fresh object before it is added.
     */
    TargetDetail currentRow;
    TargetDetailsAdapter2 targetAdapter;
    ProgressDialog loadingDialog;
    /**
     * Maps full brand names to short codes. Any key found inside a row's target text is replaced
     * by its code.
     */
    HashMap<String, String> brandCodes;
    String[] unitOptions = {"Unit", "Kg"};
    /**
     * Last unit choice; initViews sets it to "Select Unit" before wiring the spinners.
     */
    private String selectedUnit = "";
    Spinner brandSpinner, unitSpinner;
    BrandAdapter brandAdapter;
    ImageView headerImage;
    ImageView screenshotButton;
    ScrollView contentScroll;
    RelativeLayout toolbar;
    TextView headerText;
    String storeName;
    /**
     * Name from the intent's "name" extra, sent as the username of every target request.
     */
    String ambassadorName = "";
    TextView rangeText, unitText;
    Typeface regularFont;
    Typeface boldFont;

    private SharedPreferences prefs;

    /**
     * Posts username and range under those keys. The unit chooses the endpoint:
     * "Unit" and "Kg" are matched case-insensitively, and any other value leaves the link empty.
     */
    private void loadTargets(final String username, final String range, final String unit) {
        try {
            // Without a network only a toast is shown, and no dialog is created.
            if (session.isNetworkAvailable() == true) {
                loadingDialog = new ProgressDialog(TargetScreen.this);
                loadingDialog.setMessage("Please Wait...");
                // Not cancelable, so the screen stays blocked until a response, an error or an
                // exception dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                String link = "";

                if (unit.equalsIgnoreCase("Unit")) {
                    link = "https://brewco.example/getStoreTargetSummary";
                } else if (unit.equalsIgnoreCase("Kg")) {
                    link = "https://brewco.example/getStoreKGsTargetSummary";
                }

                StringRequest searchRequest = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response12---", response);
                            JSONObject json = new JSONObject(response);

                            // An error reply is shown as a long toast, with each literal "/n"
                            // turned into a line break. Parsing then continues, so a reply that
                            // has both error and targets still fills the table.
                            if (json.has("error") == true) {
                                String details = json.getString("error");
                                details = details.replaceAll("/n", "\n");
                                loadingDialog.dismiss();
                                Toast.makeText(TargetScreen.this, details, Toast.LENGTH_LONG).show();
                            }

                            // Fresh lists for each response, so rows from an earlier brand or unit
                            // never mix in.
                            targetRows = new ArrayList<TargetDetail>();
                            summaryItems = new ArrayList<LookupItem>();
                            // The headers, list and divider are made visible only when "targets"
                            // has at least one entry. Otherwise the list of an earlier brand or
                            // unit is hidden, and the rest keep whatever visibility they had.
                            if (json.has("targets") == true && json.getJSONArray("targets").length() > 0) {
                                targetHeader.setText("Target Details");
                                targetHeader.setText("Target");
                                assignedHeader.setText("Assigned");
                                achievedHeader.setText("Achieved");
                                percentHeader.setText("Percent");
                                targetHeader.setVisibility(View.VISIBLE);
                                assignedHeader.setVisibility(View.VISIBLE);
                                achievedHeader.setVisibility(View.VISIBLE);
                                percentHeader.setVisibility(View.VISIBLE);
                                targetsList.setVisibility(View.VISIBLE);
                                targetsDivider.setVisibility(View.VISIBLE);
                                JSONArray targetsArray = json.getJSONArray("targets");
                                for (int i = 0; i < targetsArray.length(); i++) {
                                    currentRow = new TargetDetail();
                                    JSONObject targetObject = targetsArray.getJSONObject(i);
                                    // Each field falls back to "" when absent, so a row with only
                                    // displayName still shows, with blank numbers.
                                    if (targetObject.has("displayName") == true && targetObject.getString("displayName") != null) {
                                        currentRow.setTarget(targetObject.getString("displayName"));
                                    } else {
                                        currentRow.setTarget("");
                                    }
                                    if (targetObject.has("Assigned") == true && targetObject.getString("Assigned") != null) {
                                        currentRow.setAssigned(targetObject.getString("Assigned"));
                                    } else {
                                        currentRow.setAssigned("");
                                    }
                                    if (targetObject.has("Achieved") == true && targetObject.getString("Achieved") != null) {
                                        currentRow.setAchieved(targetObject.getString("Achieved"));
                                    } else {
                                        currentRow.setAchieved("");
                                    }
                                    // Percent rules: "Infinity" becomes "0", and an Assigned of
                                    // "0" also forces "0" whatever Percentage says; for example,
                                    // Assigned "0" with Percentage "45" shows "0". A missing
                                    // Percentage shows blank. This branch reads Assigned directly,
                                    // so Assigned must be present whenever Percentage is not
                                    // Infinity, or the JSON exception sends parsing to the catch.
                                    if (targetObject.has("Percentage") == true && targetObject.getString("Percentage") != null) {
                                        if (targetObject.getString("Percentage").equals("Infinity")) {
                                            currentRow.setPercentage("0");
                                        } else if (!targetObject.getString("Assigned").equals("0")) {
                                            currentRow.setPercentage(targetObject.getString("Percentage"));
                                        } else {
                                            currentRow.setPercentage("0");
                                        }
                                    } else {
                                        currentRow.setPercentage("");
                                    }
                                    targetRows.add(currentRow);
                                }

                                // The totals come back as one extra row labelled Total, appended
                                // after all the target rows. Any field it lacks defaults to "0".
                                if (json.has("totals") == true) {
                                    JSONObject totalsObject = json.getJSONObject("totals");
                                    String totalAssigned = "0";
                                    String totalAchieved = "0";
                                    String totalPercentage = "0";

                                    if (totalsObject.has("Assigned") == true) {
                                        totalAssigned = totalsObject.getString("Assigned");
                                    }

                                    if (totalsObject.has("Achieved") == true) {
                                        totalAchieved = totalsObject.getString("Achieved");
                                    }

                                    // Same percent rule as the rows: Infinity or an Assigned of
                                    // "0" leaves the total at "0".
                                    if (totalsObject.has("Percentage") == true && !totalsObject.getString("Percentage").equals("Infinity")) {
                                        if (!totalsObject.getString("Assigned").equals("0")) {
                                            totalPercentage = totalsObject.getString("Percentage");
                                        }
                                    }

                                    currentRow = new TargetDetail();
                                    currentRow.setTarget("Total");
                                    currentRow.setAssigned(totalAssigned);
                                    currentRow.setAchieved(totalAchieved);
                                    currentRow.setPercentage(totalPercentage);
                                    targetRows.add(currentRow);
                                }

                                // Shorten brand names to their codes
                                for (int j = 0; j < targetRows.size(); j++) {
                                    for (String key : brandCodes.keySet()) {
                                        if (targetRows.get(j).getTarget().contains(key) == true) {
                                            targetRows.get(j).setTarget(targetRows.get(j).getTarget().replace(key, brandCodes.get(key)));
                                        }
                                    }
                                }
                                // The layout manager and adapter are rebuilt on every response
                                // that has targets, so the table shows the latest rows.
                                targetsList.setLayoutManager(new LinearLayoutManager(TargetScreen.this));
                                targetAdapter = new TargetDetailsAdapter2(TargetScreen.this, targetRows);
                                targetsList.setAdapter(targetAdapter);
                            } else {
                                targetsList.setVisibility(View.GONE);
                            }

                            // Also reached after an error reply; that branch has already dismissed
                            // the dialog, and dismissing it again has no further effect.
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures are only logged. The user gets no message and
                        // the table is left unchanged.
                        Log.d("Error.Response", "---" + error.getMessage());
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("range", range);
                        return params;
                    }
                };
                requestQueue.add(searchRequest);
            } else {
                Toast.makeText(TargetScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    Date currentDate;
    DateFormat monthFormat;

    /**
     * Draws the given view into a new ARGB_8888 bitmap of the given size; the arguments come in
     * the order height, then width.
     */
    private Bitmap captureView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    /**
     * Captures the scroll content, writes it to the public Pictures/Brewco folder and opens a
     * share chooser for the file. The button is disabled while this runs and is re-enabled on
     * success or failure. The method uses its own local progress dialog, separate from the one
     * loadTargets keeps in the field.
     */
    private void saveScreenshot() {
        screenshotButton.setEnabled(false);
        final ProgressDialog loadingDialog = new ProgressDialog(TargetScreen.this);
        loadingDialog.setMessage("Saving...");
        loadingDialog.show();
        // Sized by the scroll view's first child, so the bitmap takes the full content height and
        // width rather than only the visible viewport.
        Bitmap bitmap = captureView(contentScroll,
                contentScroll.getChildAt(0).getHeight(),
                contentScroll.getChildAt(0).getWidth());
        FileOutputStream fileOutputStream = null;

        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Brewco");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Create a file to save the image
            String path = folder.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
            // The name comes from the current millisecond time, so two saves in the same
            // millisecond share a name and the later one replaces the earlier.
            File destFile = new File(path);

            // If file exists
            if (destFile.exists()) {
                destFile.delete();
                destFile = new File(path);
            }

            // Output stream
            fileOutputStream = new FileOutputStream(destFile);

            // Compress bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            // Flush the stream
            fileOutputStream.flush();

            // Close stream
            fileOutputStream.close();

            //Make Share intent
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // The share intent carries a file Uri pointing at the saved JPEG.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
            startActivity(Intent.createChooser(share, "Share via"));
            loadingDialog.dismiss();
            screenshotButton.setEnabled(true);
        } catch (Exception e) {
            // Any failure, from creating the folder to starting the chooser, closes the dialog and
            // re-enables the button.
            e.printStackTrace();
            loadingDialog.dismiss();
            screenshotButton.setEnabled(true);
        }
    }

    /**
     * Builds a fresh adapter with the ranges, then "All", then the "Select Brand" prompt, and
     * resets the selection. It is also called from its own listener to undo a brand picked before
     * a unit.
     */
    public void setupBrandSpinner() {
        brandAdapter = new BrandAdapter(this, R.layout.custom_textview);
        brandAdapter.addAll(ranges);
        brandAdapter.add("All");
        brandAdapter.add("Select Brand");

        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setSelection(brandAdapter.getCount());
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection styles the spinner's shown item white, in the regular font.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);
                    // Choosing the prompt entry hides the table headers, list and divider instead
                    // of loading.
                    if (brandSpinner.getSelectedItem() == "Select Brand") {
                        selectedBrand = brandSpinner.getSelectedItem().toString();

                        targetHeader.setVisibility(View.GONE);
                        assignedHeader.setVisibility(View.GONE);
                        achievedHeader.setVisibility(View.GONE);
                        percentHeader.setVisibility(View.GONE);
                        targetsList.setVisibility(View.GONE);
                        targetsDivider.setVisibility(View.GONE);
                    } else {
                        // A brand chosen while the unit is still the prompt is undone by
                        // rebuilding the spinner, and selectedBrand keeps its previous value.
                        if (selectedUnit.equalsIgnoreCase("Select Unit")) {
                            Toast.makeText(TargetScreen.this, "Please select Unit first ", Toast.LENGTH_SHORT).show();
                            setupBrandSpinner();
                        } else {
                            // Both choices are real here, so targets load for this brand and the
                            // current unit.
                            selectedBrand = brandSpinner.getSelectedItem().toString();
                            loadTargets(ambassadorName, selectedBrand, selectedUnit);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing.
            }
        });
    }


    /**
     * Runs once from onCreate after the session is set, because it reads session.itemPrefs. The
     * whole body is in one try, so an exception at any step is logged and all later setup,
     * including the spinners, is skipped.
     */
    public void initViews() {
        try {

            regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

            brandSpinner = findViewById(R.id.brandSpinner);
            unitSpinner = findViewById(R.id.unitSpinner);

            brandSpinner.bringToFront();


            rangeText = findViewById(R.id.range);
            rangeText.bringToFront();
            rangeText.setTypeface(boldFont);

            unitText = findViewById(R.id.unit_text);
            unitText.bringToFront();
            unitText.setTypeface(boldFont);

            prefs = PreferenceManager.getDefaultSharedPreferences(TargetScreen.this);
            // The "ranges" preference holds a JSON list of strings, and the catalog categories are
            // used when it is absent. For example, a stored value of ["A","B"] gives ranges
            // {"A","B"}, and the spinner then shows A, B, All, Select Brand.
            String storedRanges = session.itemPrefs.getString("ranges", "N/A");
            ranges = new String[]{};
            if (storedRanges.equals("N/A") == true) {
                ranges = ProductCatalog.categories;
            } else {
                Gson mapper = new Gson();
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> brandList = mapper.fromJson(storedRanges, listType);
                ranges = new String[brandList.size()];
                ranges = brandList.toArray(ranges);
            }

            // Keys are matched as substrings of row targets, in the map's iteration order.
            brandCodes = new HashMap<String, String>();
            brandCodes.put("Tapal Danedar", "DD");
            brandCodes.put("Tapal Family Mixture", "FM");
            brandCodes.put("Tapal Tezdum", "TD");
            brandCodes.put("Tapal Mezban Dust", "MD");
            brandCodes.put("Tapal Gulbahar", "GB");
            brandCodes.put("Tapal Green Tea", "TGT");

            currentRow = new TargetDetail();
            targetRows = new ArrayList<TargetDetail>();
            summaryItems = new ArrayList<LookupItem>();

            new LocationHelper(this);
            // One queue serves all target requests from this screen.
            requestQueue = Volley.newRequestQueue(this);

            monthFormat = new SimpleDateFormat("MMMM");
            currentDate = new Date();
            String month = String.valueOf(monthFormat.format(currentDate));
            Calendar cal = Calendar.getInstance();
            String currentYear = String.valueOf(cal.get(Calendar.YEAR));

            toolbar = findViewById(R.id.toolbar);
            headerText = findViewById(R.id.textHeader);
            headerImage = findViewById(R.id.headerImage);
            targetHeader = findViewById(R.id.txtTargetAssigned);
            assignedHeader = findViewById(R.id.txtTargetAssign);
            achievedHeader = findViewById(R.id.txtTargetAchieved);
            percentHeader = findViewById(R.id.txtTargetPercentage);
            targetsList = findViewById(R.id.rvTargets);
            targetsDivider = (View) findViewById(R.id.viewTarget);
            screenshotButton = (ImageView) findViewById(R.id.screenShot);
            contentScroll = (ScrollView) findViewById(R.id.scrollView);
            ambassadorText = (TextView) findViewById(R.id.txtBaName);
            dateTimeText = (TextView) findViewById(R.id.txtDateTime);
            storeNameText = (TextView) findViewById(R.id.txtStoreName);

            contentScroll.bringToFront();
            targetHeader.bringToFront();
            assignedHeader.bringToFront();
            achievedHeader.bringToFront();
            percentHeader.bringToFront();
            percentHeader.bringToFront();
            targetsList.bringToFront();

            headerText.setTypeface(boldFont);
            progressView = findViewById(R.id.progress_view);
            progressView.setVisibility(View.INVISIBLE);
            TapalDatabaseHelper databaseHelper = new TapalDatabaseHelper(this);
            Intent intent = getIntent();
            // Either extra may be absent, and the header lines then show the text "null".
            ambassadorName = intent.getStringExtra("name");
            storeName = intent.getStringExtra("store");

            String extra = "<font COLOR='#ffffff'>Ambassador: </font>" +
                    "<font COLOR='#ffffff'><b>" + ambassadorName + "</b></font>";
            ambassadorText.setText(Html.fromHtml(extra));

            extra = "<font COLOR='#ffffff'>Store: </font>" +
                    "<font COLOR='#ffffff'><b>" + storeName + "</b></font>";
            storeNameText.setText(Html.fromHtml(extra));

            // Date and time at screen creation, in the device's default format. It is not
            // refreshed later.
            String dateTime = DateFormat.getDateTimeInstance().format(new Date());

            extra = "<font COLOR='#ffffff'>DateTime: </font>" +
                    "<font COLOR='#ffffff'><b>" + dateTime + "</b></font>";
            dateTimeText.setText(Html.fromHtml(extra));


            intent.getStringExtra("RestockMsgTime");
            prefs.getString("RestockMsgTime", "N/A");

            toolbar.bringToFront();
            headerText.bringToFront();
            headerImage.bringToFront();

            // Set before the spinners are wired, so both listeners start from the prompts. With
            // selectedUnit's initial "", a brand pick would pass the Select Unit check, and
            // loadTargets would get a unit that matches neither endpoint, leaving its link empty.
            selectedBrand = "Select Brand";
            selectedUnit = "Select Unit";
            screenshotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the scroll view up again before each capture.
                    contentScroll = (ScrollView) findViewById(R.id.scrollView);
                    saveScreenshot();
                }
            });

            setupBrandSpinner();
            // The unit spinner lists Unit, Kg, then the "Select Unit" prompt, using the same
            // adapter class as the brand spinner.
            BrandAdapter unitAdapter = new BrandAdapter(this, R.layout.custom_textview);
            unitAdapter.addAll(unitOptions);
            unitAdapter.add("Select Unit");

            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.setSelection(unitAdapter.getCount());
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) parent.getChildAt(0)).setTypeface(regularFont);
                        // Choosing the prompt hides the table, as the brand prompt does.
                        if (unitSpinner.getSelectedItem() == "Select Unit") {
                            selectedUnit = unitSpinner.getSelectedItem().toString();

                            targetHeader.setVisibility(View.GONE);
                            assignedHeader.setVisibility(View.GONE);
                            achievedHeader.setVisibility(View.GONE);
                            percentHeader.setVisibility(View.GONE);
                            targetsList.setVisibility(View.GONE);
                            targetsDivider.setVisibility(View.GONE);
                        } else {
                            selectedUnit = unitSpinner.getSelectedItem().toString();
                            // Only a toast when no brand is chosen yet. selectedUnit is already
                            // stored, so a later brand pick loads with it.
                            if (selectedBrand.equalsIgnoreCase("Select Brand")) {
                                Toast.makeText(TargetScreen.this, "Please select Brand", Toast.LENGTH_SHORT).show();
                            } else {
                                // The brand is read back from the spinner, so the request uses
                                // what is shown now.
                                selectedBrand = brandSpinner.getSelectedItem().toString();
                                loadTargets(ambassadorName, selectedBrand, selectedUnit);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Do nothing.
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and the session must exist
        // before initViews reads its preferences.
        setContentView(R.layout.activity_target_screen);
        getSupportActionBar().hide();
        session = PreferenceManager2.getInstance(this);
        initViews();
    }
}
