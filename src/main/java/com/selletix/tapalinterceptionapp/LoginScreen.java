/*
 * Runs the sign-in screen: it either restores a stored session or sends the typed credentials to
 * the server, then walks a fixed chain of requests that fill local preferences and the database
 * before opening CheckInScreen. A login click may first wait for pending logout entries to drain;
 * performLogin then polls apiHelper for the reply and, on success, stores the profile, prices,
 * SKUs and ranges and creates checkInIntent. Each later step starts only from the previous step's
 * success callback, in this order: targets, questions, areas, competitors, module flags, then
 * campaign images, whose download count decides when the next screen opens. Every failure path
 * that ends the chain stops the spinner and re-enables the login button so the user can try again.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.ImageDownloader;
import com.selletix.tapalinterceptionapp.Helper.LogoutReceiver;
import com.selletix.tapalinterceptionapp.Helper.PermissionHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.ReportEntry;
import com.selletix.tapalinterceptionapp.Helper.RowData;
import com.selletix.tapalinterceptionapp.Helper.TargetDetail;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionHelper.PermissionCallback only to log grants; the runtime permission flow
 * this screen needs is driven by checkPermissions and onRequestPermissionsResult.
 */
public class LoginScreen extends AppCompatActivity implements PermissionHelper.PermissionCallback {
    private static final String TAG = LoginScreen.class.getCanonicalName();

    /**
     * The login reads the typed values through the username and password fields, which the text
     * watchers update on every edit, not from these views at click time.
     */
    EditText userNameInput, passwordInput;
    Button loginButton;
    /**
     * Preferences helper from PreferenceManager2.getInstance; its editors receive the campaign,
     * question, item, module, area, competitor and profile data written during login. Both
     * initViews and fetchModuleList reassign it from getInstance.
     */
    PreferenceManager2 prefsHelper;
    CircularProgressView progressView;
    /**
     * Sends the login request; performLogin reads the reply back later through getLoginResult,
     * which yields null until a reply has arrived.
     */
    ServerApi apiHelper;
    /**
     * Single Volley queue created in initViews and shared by the login and every chained fetch;
     * only the campaign-list request is sent through a queue of its own.
     */
    RequestQueue requestQueue;
    Typeface typeface;
    PermissionHelper permissionHelper;
    /**
     * Holds only the two location permissions that onCreate adds and hands to PermissionHelper.
     */
    ArrayList<String> permissions = new ArrayList<String>();

    List<JSONObject> jsonObjects;

    /**
     * Default preferences keep the saved session: name, password digest, uId, city, store,
     * distributor number and restock time. initViews treats a stored name and password as an
     * active login and skips the form.
     */
    private SharedPreferences defaultPrefs;
    /**
     * Two separate files, prodPrice and competitorPrice, each keep one JSON array string under the
     * same key, priceMap.
     */
    private SharedPreferences prodPricePrefs, competitorPricePrefs;

    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences.Editor prodPriceEditor, competitorPriceEditor;

    /**
     * Reused between requests: fetchQuestions clears both before parsing, and productiveQuestions
     * is replaced by a fresh list partway through so it can gather the non-productive set.
     */
    private ArrayList<ReportEntry> productiveQuestions, baQuestions;
    /**
     * Scratch lists for parsed replies; each is serialized with Gson into preferences, and what is
     * kept is the stored JSON, not these fields.
     */
    private ArrayList<TargetDetail> targetList;
    private ArrayList<String> areaList;
    private ArrayList<String> mirCompetitorsList;

    TextView userLabel, passwordLabel, headerText, versionText;
    RelativeLayout toolbar;

    /**
     * username and password follow the input fields; contact comes from the login reply and is
     * saved as contactNo.
     */
    String username, password, contact;
    /**
     * Profile values from the login reply, later put into checkInIntent as extras; restockMsgTime
     * instead comes from the intent that started this activity and may be null.
     */
    String userId, city, store, restockMsgTime, storeLocation, assignedLatitude, assignedLongitude, loginDate;

    /**
     * Exists only while a login waits for stored logout entries; the task built in
     * createLogoutTask cancels it and clears the field once none remain.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Local database helper, used here for the pending logout count and the out-of-stock table.
     */
    TapalDatabaseHelper dbHelper;
    /**
     * Built in performLogin after a successful reply and started only at the end of
     * downloadCampaigns, so every path that reaches the campaign step finds it set.
     */
    private Intent checkInIntent;
    /**
     * Campaign image bookkeeping: expectedCount counts queued downloads and downloadedCount counts
     * finished or failed ones; the check-in screen opens once the second reaches the first.
     */
    int downloadedCount = 0, expectedCount = 0;


    /**
     * Returns true only when camera, both storage and both location permissions are already
     * granted; otherwise it asks for just the missing ones under request code 1, whose answer
     * arrives in onRequestPermissionsResult, and returns false.
     */
    private boolean checkPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int readContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int accessNetworkStateState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int accessNetworkInternetState = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int accessNetworkWifiState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);

        // Filled in the fixed order storage read, camera, storage write, fine location, coarse
        // location; for example, with only camera and coarse location missing, the request array
        // is [CAMERA, ACCESS_COARSE_LOCATION].
        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }


        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (locationPermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            // The request is asynchronous, so false here means the user is being asked, not that
            // anything was denied.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }


    /**
     * Final step of the login chain: wipes earlier campaign images and their preference entries,
     * fetches the active campaign list for userId and downloads every listed file. It ends either
     * by opening CheckInScreen with the profile extras or by resetting the screen for another
     * attempt.
     */
    private void downloadCampaigns() {
        try {

            // Cleaning Campaigns Directory (If Already Exists)

            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".BrandCampaign");
            // Deletes only the plain children of the folder, by the names list() returns; a
            // missing folder skips the loop, and any exception is logged while the method goes on
            // to the request.
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleaning Campaigns Images Pref
        prefsHelper.campaignEditor.clear();
        // Clearing the campaign preferences before any download starts means each campaign's list
        // is rebuilt from this login's images alone.
        prefsHelper.campaignEditor.commit();
        prefsHelper.campaignEditor.apply();


        // Setting Download Task Callback
        final ImageDownloader downloadTask = new ImageDownloader(new ImageDownloader.DownloadListener() {
            // Called once per downloaded bitmap with the campaign name that was passed to
            // download. The image is written to disk, and the download is counted right after
            // saveImage is called, not from the save callbacks.
            @Override
            public void onComplete(final Bitmap bmImg, final String campaignName) {

                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                // Each image gets a millisecond-stamped name in the hidden .BrandCampaign folder
                // under public Pictures; the extension is the lower-cased enum name, so an image
                // saved at time 123456 ms becomes 123456.jpeg.
                final File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".BrandCampaign" + File.separator + System.currentTimeMillis() + "." + compressFormat.name().toLowerCase());

                ImageDownloader.saveImage(imgFile, bmImg, new ImageDownloader.SaveListener() {
                    @Override
                    public void onSaved() {

                        // Saving Image Path Into Preferences

                        String prev = prefsHelper.campaignPrefs.getString(campaignName, "N/A");
                        ArrayList<RowData> rowDataArrayList;

                        // The first image of a campaign starts a one-element list; later images
                        // are appended to the decoded list, so two images for campaign A end as
                        // [A:path1, A:path2] in save order.
                        if (prev.equalsIgnoreCase("N/A")) {


                            rowDataArrayList = new ArrayList<>();

                            RowData rowData = new RowData();
                            rowData.setTag(campaignName);
                            rowData.setSubtitle(campaignName);
                            rowData.setText(imgFile.getPath());

                            rowDataArrayList.add(rowData);
                        } else {

                            prev = prefsHelper.campaignPrefs.getString(campaignName, "N/A");
                            Gson gson = new Gson();
                            // TypeToken keeps the generic ArrayList<RowData> type so Gson builds
                            // RowData objects rather than plain maps.
                            Type type = new TypeToken<ArrayList<RowData>>() {
                            }.getType();


                            rowDataArrayList = gson.fromJson(prev, type);

                            RowData rowData = new RowData();
                            rowData.setTag(campaignName);
                            rowData.setSubtitle(campaignName);
                            rowData.setText(imgFile.getPath());

                            rowDataArrayList.add(rowData);
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(rowDataArrayList);

                        // The whole list is serialized again and overwrites the key on every save.
                        prefsHelper.campaignEditor.putString(campaignName, json);
                        prefsHelper.campaignEditor.commit();
                        prefsHelper.campaignEditor.apply();
                    }

                    @Override
                    public void onSaveError(ImageDownloader.ImageError error) {

                        // A failed save is only reported; it does not touch downloadedCount, which
                        // onComplete counts on its own.
                        Toast.makeText(LoginScreen.this, "Error code " + error.getErrorCode() + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }, compressFormat, false);


                // Once every queued download has finished, continue to the check-in screen

                downloadedCount++;
                // Uses >= so the last callback moves on; with three files queued, the third
                // completion or failure makes 3 >= 3, starts CheckInScreen and finishes this
                // activity.
                if (downloadedCount >= expectedCount) {
                    checkInIntent.putExtra("name", username);
                    checkInIntent.putExtra("uId", userId);
                    checkInIntent.putExtra("city", city);
                    checkInIntent.putExtra("store", store);
                    checkInIntent.putExtra("RestockMsgTime", restockMsgTime);
                    startActivity(checkInIntent);
                    finish();

                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                }
            }

            // A failed download still counts toward downloadedCount, so one unreachable image does
            // not hold the user on this screen.
            @Override
            public void onError(ImageDownloader.ImageError error) {

                Toast.makeText(LoginScreen.this, "Error code " + error.getErrorCode() + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace();


                // Once every queued download has finished, continue to the check-in screen

                downloadedCount++;
                if (downloadedCount >= expectedCount) {
                    checkInIntent.putExtra("name", username);
                    checkInIntent.putExtra("uId", userId);
                    checkInIntent.putExtra("city", city);
                    checkInIntent.putExtra("store", store);
                    checkInIntent.putExtra("RestockMsgTime", restockMsgTime);
                    startActivity(checkInIntent);
                    finish();

                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                }
            }


            // Progress is ignored; the spinner stays in its indeterminate animation throughout.
            @Override
            public void onProgress(int progress) {

            }
        });

        try {


            // Without a network the chain stops here: the spinner stops and the button is enabled
            // again, and the check-in screen is not opened.
            if (prefsHelper.isNetworkAvailable()) {

                // The campaign list is requested per user through userId, which performLogin set
                // from the login reply.
                String requestURL = "http://api.example/getActiveCampaignList?baID=" + userId;

                // Creating the Request object (GET).
                Request<String> loadImageRequest = new StringRequest
                        (Request.Method.GET, requestURL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {

                                Log.d("Response00---", response);

                                try {

                                    // The test is a substring match on the raw body, not a key
                                    // lookup. A matching body must parse as a JSON object with an
                                    // error value, which is shown before CheckInScreen opens
                                    // anyway, so an error reply skips the campaigns but not the
                                    // login.
                                    if (response.contains("error")) {
                                        JSONObject jsonObjectResponse = new JSONObject(response);

                                        String error_response = jsonObjectResponse.get("error").toString();

                                        Toast.makeText(LoginScreen.this, error_response, Toast.LENGTH_SHORT).show();


                                        checkInIntent.putExtra("name", username);
                                        checkInIntent.putExtra("uId", userId);
                                        checkInIntent.putExtra("city", city);
                                        checkInIntent.putExtra("store", store);
                                        checkInIntent.putExtra("RestockMsgTime", restockMsgTime);
                                        startActivity(checkInIntent);
                                        finish();

                                        progressView.stopAnimation();
                                        progressView.setVisibility(View.INVISIBLE);
                                    } else {


                                        // Otherwise the body must be a JSON array of campaigns,
                                        // each with an optional name and an optional files array
                                        // whose entries need url and contentType; a missing
                                        // required key throws into the catch below, which resets
                                        // the screen instead of opening CheckInScreen.
                                        JSONArray jsonArray = new JSONArray(response);

                                        // A campaign without a name keeps the previous campaign's name
                                        String campaignName = "";

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            if (jsonObject.has("campaignName"))
                                                campaignName = jsonObject.getString("campaignName");

                                            if (jsonObject.has("files")) {
                                                JSONArray jsonArrayFiles = jsonObject.getJSONArray("files");

                                                for (int j = 0; j < jsonArrayFiles.length(); j++) {

                                                    JSONObject subJsonObject = jsonArrayFiles.getJSONObject(j);

                                                    String file_url = subJsonObject.getString("url");

                                                    Log.d("url---", file_url);

                                                    String contentType = subJsonObject.getString("contentType");

                                                    // Each file is queued with its campaign name so the
                                                    // listener knows which list to add it to, and
                                                    // expectedCount rises by one per file.
                                                    downloadTask.download(file_url, true, campaignName);
                                                    expectedCount++;
                                                }

                                            }


                                        }

                                        // No campaign image to download: continue to the check-in screen at once
                                        if (expectedCount == 0) {
                                            checkInIntent.putExtra("name", username);
                                            checkInIntent.putExtra("uId", userId);
                                            checkInIntent.putExtra("city", city);
                                            checkInIntent.putExtra("store", store);
                                            checkInIntent.putExtra("RestockMsgTime", restockMsgTime);
                                            startActivity(checkInIntent);
                                            finish();

                                            progressView.stopAnimation();
                                            progressView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse failure after the response arrives lands here and
                                    // leaves the user on this screen with the button enabled.
                                    e.printStackTrace();

                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                    loginButton.setEnabled(true);

                                    Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A transport or server failure of the campaign request stops the chain,
                        // unlike the error-body case above, which still goes on to CheckInScreen.
                        Log.d("Error.Response", "---" + error.getMessage());


                        try {

                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);
                            loginButton.setEnabled(true);

                            Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();

                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);

                            Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
                    // This GET carries its only input in the query string, so the map stays empty.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();

                        return params;
                    }

                };

                // DefaultRetryPolicy(100000, 1, 1.0F) allows one retry, and Volley grows the
                // timeout by itself times the multiplier, so the first try waits up to 100 s and
                // the retry up to 200 s before the error listener runs.
                int socketTimeout = 100000; // 100 seconds
                loadImageRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));


                //add the request object to a new queue to be executed
                Volley.newRequestQueue(this).add(loadImageRequest);


            } else {

                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                loginButton.setEnabled(true);

                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            Toast.makeText(this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the task that startLogoutTimer runs every second on the Timer's background thread.
     * Each tick asks dbHelper how many logout entries remain; at zero or fewer it cancels and
     * clears the timer so the login starts only once, then moves to the UI thread because
     * performLogin touches views and posts Handlers.
     */
    private void createLogoutTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (dbHelper.getEntryCount("logout") <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            performLogin();
                        }
                    });

                }
            }
        };
    }

    /**
     * Copies the out-of-stock list from the login reply into the local database. Product names
     * arrive with [dot] in place of a period, so A[dot]B is stored as A.B. A product already
     * listed as out of stock for that store is skipped, so repeated logins add no duplicates. A
     * malformed entry throws JSONException, which ends the loop and keeps the entries already
     * inserted.
     */
    private void saveOutOfStocks(JSONArray outOfStockArray) {
        try {
            for (int j = 0; j < outOfStockArray.length(); j++) {
                JSONObject subObj = outOfStockArray.getJSONObject(j);
                String storeName = subObj.getString("storeName");
                String productName = subObj
                        .getString("productName")
                        .replaceAll("\\[dot\\]", ".");
                String oosTime = subObj.getString("outOfStockTime");
                if (!dbHelper.getCurrentlyOOSProducts(storeName).contains(productName)) {
                    dbHelper.insertCurrentlyOOS(storeName, productName, oosTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes finishes this activity and every activity below it in the task, then moves the task to
     * the background; No only dismisses the dialog.
     */
    private void showExitDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Alert:");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginScreen.this.finish();
                ActivityCompat.finishAffinity(LoginScreen.this);
                moveTaskToBack(true);
            }
        });

        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertBuilder.show();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {

        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("OK", onClickListener);
        alertBuilder.setNegativeButton("Cancel", onClickListener);

        alertBuilder.create().show();
    }

    /**
     * Replaces timer with a new Timer and a fresh task; the first tick runs at once, with delay 0,
     * and then every 1000 ms until the task cancels it.
     */
    private void startLogoutTimer() {
        timer = new Timer();
        createLogoutTask();
        timer.schedule(timerTask, 0L, 1_000);
    }

    /**
     * Third step of the chain, called by fetchUserTargets: loads the productive, non-productive
     * and custom question sets for the user's city, stores each one as JSON in the question
     * preferences, then calls fetchAreas. An error reply or any parse failure ends the chain with
     * the button enabled again.
     */
    public void fetchQuestions(final String baId) {

        try {

            // city comes from the login reply, so this must run after performLogin has set the
            // field.
            String requestURL = "http://api.example/getQuestions?city=" + city;

            // Creating the Request object (GET).
            Request<String> jsonArrayRequest = new StringRequest
                    (Request.Method.GET, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            Log.d("Response---", response);

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // IF Response has error.
                                if (jsonObject.has("error")) {
                                    // The server writes line breaks as the two characters /n; they
                                    // become real newlines before the toast.
                                    String error_response = jsonObject.getString("error").replaceAll("/n", "\n");
                                    Toast.makeText(LoginScreen.this, error_response, Toast.LENGTH_SHORT).show();

                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);

                                    loginButton.setEnabled(true);

                                } else if (jsonObject.has("data")) {
                                    // A new attempt starts from empty lists
                                    productiveQuestions.clear();
                                    baQuestions.clear();

                                    // All three arrays must be present under data; getJSONArray
                                    // throws for a missing one, and the catch below stops the
                                    // chain with any earlier sets already saved.
                                    JSONObject dataObject = jsonObject.getJSONObject("data");

                                    /***************************** $$$ Productive Objects $$$ *****************************/
                                    JSONArray productiveArray = dataObject.getJSONArray("productiveQuestions");
                                    if (productiveArray.length() > 0) {
                                        for (int i = 0; i < productiveArray.length(); i++) {

                                            JSONObject productiveObject = productiveArray.getJSONObject(i);

                                            // Server fields map onto ReportEntry setters by
                                            // position, not by name: id goes to setCode,
                                            // answerType to setName, interceptionType to
                                            // setComment, isActive to setHint and question to
                                            // setDescription.
                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setCode(productiveObject.getString("id"));
                                            reportEntry.setName(productiveObject.getString("answerType"));
                                            reportEntry.setComment(productiveObject.getString("interceptionType"));
                                            reportEntry.setHint(productiveObject.getString("isActive"));
                                            reportEntry.setDescription(productiveObject.getString("question"));
                                            // Order is 1-based from the array position, so the
                                            // third question in its set gets order 3.
                                            reportEntry.setOrder(i + 1);

                                            // options is required on every question; an empty
                                            // array leaves the entry without options set, and each
                                            // option is kept in its string form.
                                            JSONArray optionsArray = productiveObject.getJSONArray("options");
                                            if (optionsArray.length() > 0) {
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                for (int j = 0; j < optionsArray.length(); j++) {

                                                    String options = optionsArray.get(j).toString();
                                                    arrayList.add(options);
                                                }

                                                // Copies the list into a plain String[] of the same
                                                // length for setOptions.
                                                String[] optionArray = new String[arrayList.size()];
                                                for (int k = 0; k < arrayList.size(); k++) {
                                                    optionArray[k] = arrayList.get(k);
                                                }

                                                reportEntry.setOptions(optionArray);
                                            }

                                            productiveQuestions.add(reportEntry);

                                        }
                                    }

                                    /**
                                     *  Saving Productive Questions Objects List through Shared Preferences
                                     */
                                    String productiveQuestionsList = new Gson().toJson(productiveQuestions);
                                    // Saved even when the array is empty, so [] replaces any set
                                    // stored before.
                                    prefsHelper.questionEditor.putString("productiveQuestions", productiveQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();

                                    // A fresh list, so the non-productive set below starts empty;
                                    // from here until the next fetch clears it,
                                    // productiveQuestions holds non-productive entries.
                                    productiveQuestions = new ArrayList<>();

                                    /***************************** $$$ Non Productive Objects $$$ *****************************/
                                    JSONArray nonProductiveArray = dataObject.getJSONArray("nonProductiveQuestions");
                                    if (nonProductiveArray.length() > 0) {
                                        for (int i = 0; i < nonProductiveArray.length(); i++) {

                                            JSONObject nonProductiveObject = nonProductiveArray.getJSONObject(i);

                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setCode(nonProductiveObject.getString("id"));
                                            reportEntry.setName(nonProductiveObject.getString("answerType"));
                                            reportEntry.setComment(nonProductiveObject.getString("interceptionType"));
                                            reportEntry.setHint(nonProductiveObject.getString("isActive"));
                                            reportEntry.setDescription(nonProductiveObject.getString("question"));
                                            reportEntry.setOrder(i + 1);

                                            JSONArray optionsArray = nonProductiveObject.getJSONArray("options");
                                            if (optionsArray.length() > 0) {
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                for (int j = 0; j < optionsArray.length(); j++) {

                                                    String options = optionsArray.get(j).toString();
                                                    arrayList.add(options);
                                                }

                                                String[] optionArray = new String[arrayList.size()];
                                                for (int k = 0; k < arrayList.size(); k++) {
                                                    optionArray[k] = arrayList.get(k);
                                                }

                                                reportEntry.setOptions(optionArray);
                                            }

                                            // Non-productive entries go into productiveQuestions,
                                            // just replaced by an empty list, and are saved from
                                            // it under their own key below.
                                            productiveQuestions.add(reportEntry);

                                        }
                                    }

                                    /**
                                     *  Saving NonProductive Questions Objects List through Shared Preferences
                                     */
                                    String nonProductiveQuestionsList = new Gson().toJson(productiveQuestions);
                                    prefsHelper.questionEditor.putString("nonProductiveQuestions", nonProductiveQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();


                                    /***************************** $$$ BA Custom Questions $$$ *****************************/
                                    JSONArray baArray = dataObject.getJSONArray("baQuestions");
                                    if (baArray.length() > 0) {
                                        for (int i = 0; i < baArray.length(); i++) {

                                            JSONObject baObject = baArray.getJSONObject(i);

                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setCode(baObject.getString("id"));
                                            reportEntry.setName(baObject.getString("answerType"));
                                            reportEntry.setComment(baObject.getString("interceptionType"));
                                            reportEntry.setHint(baObject.getString("isActive"));
                                            reportEntry.setDescription(baObject.getString("question"));
                                            reportEntry.setOrder(i + 1);

                                            JSONArray optionsArray = baObject.getJSONArray("options");
                                            if (optionsArray.length() > 0) {
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                for (int j = 0; j < optionsArray.length(); j++) {

                                                    String options = optionsArray.get(j).toString();
                                                    arrayList.add(options);
                                                }

                                                String[] optionArray = new String[arrayList.size()];
                                                for (int k = 0; k < arrayList.size(); k++) {
                                                    optionArray[k] = arrayList.get(k);
                                                }

                                                reportEntry.setOptions(optionArray);
                                            }

                                            baQuestions.add(reportEntry);

                                        }
                                    }

                                    /**
                                     *  Saving BA Custom Questions Objects List through Shared Preferences
                                     */
                                    String baQuestionsList = new Gson().toJson(baQuestions);
                                    // Custom questions are kept in baQuestions, which is cleared
                                    // at the start of each reply that carries data.
                                    prefsHelper.questionEditor.putString("baQuestions", baQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();


                                    // call the areas service

                                    fetchAreas(city);

                                }


                            } catch (Exception e) {
                                // Parse failures here end the login chain; the spinner stops and
                                // the button is enabled again for a new attempt.
                                e.printStackTrace();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A transport error ends the chain with only a log line; the user sees the
                    // spinner stop and the button return.
                    Log.d("Error.Response", "---" + error.getMessage());


                    try {

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    params.put("username", baId);

                    return params;
                }

            };

            // Same 100 s timeout with one retry as every other step of the chain.
            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));


            //add the request object to the queue to be executed
            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {

            e.printStackTrace();

            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            loginButton.setEnabled(true);
        }
    }

    /**
     * Starts a login with the current username and password and handles its reply. It needs a
     * network, sends the credentials with the app version and a US-formatted date-time through
     * apiHelper, then polls for the result on the main thread. A refused login, a device-time
     * reply or a parse failure resets the screen; a full profile reply is stored in preferences
     * and the database, checkInIntent is created, and the chain goes on to fetchUserTargets.
     */
    public void performLogin() {

        try {
            if (prefsHelper.isNetworkAvailable()) {
                // MEDIUM date and time in Locale.US gives English month names and an AM/PM clock,
                // whatever language the device uses.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
                String loginDate = df.format(new Date());
                String loginTime = "";

                // Hours, minutes and seconds are read back from the formatter's calendar, which
                // format has just set to the current time; the parts are not zero-padded, so
                // 9:05:03 becomes 9:5:3.
                int loginHours = df.getCalendar().getTime().getHours();
                int loginMinutes = df.getCalendar().getTime().getMinutes();
                int loginSeconds = df.getCalendar().getTime().getSeconds();
                loginTime = loginHours + ":" + loginMinutes + ":" + loginSeconds;

                String appVersion = "";
                try {
                    // If the package cannot be found, the version stays an empty string and the
                    // login is still sent.
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    appVersion = String.valueOf(pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Stores the formatted date in the field; inside this method the local of the same
                // name shadows it.
                this.loginDate = loginDate;
                // The reply is not returned here; the delayed runnable below picks it up through
                // getLoginResult.
                apiHelper.login(username, password, appVersion, loginDate, requestQueue);

                // The first look at the result comes 5 s after sending; while it is null, the
                // runnable posts itself again every 5 s, with no limit on the number of checks.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        JSONObject jsonObject = apiHelper.getLoginResult();
                        // No reply yet: look again after the same wait
                        if (jsonObject == null) {
                            new Handler().postDelayed(this, 5000);
                            return;
                        }
                        try {
                            if (jsonObject != null) {
                                // Either spelling of the key marks a refusal, but only a
                                // lower-case error equal to 1 shows the invalid-credentials toast;
                                // when only Error is present, getString throws, the inner catch
                                // logs it, and the screen is still reset below.
                                if (jsonObject.has("error") || jsonObject.has("Error")) {

                                    try {
                                        if (jsonObject.getString("error").equals("1")) {
                                            Toast.makeText(LoginScreen.this, "The email or password you entered is not valid!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    // A refused login stays on this screen
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);

                                    loginButton.setEnabled(true);

                                } else if (jsonObject.has("time")) {

                                    try {
                                        // fixTime means the server rejected the device clock, and
                                        // Out Of Range means the login hour falls outside the
                                        // allowed window; each shows its message and resets the
                                        // screen.
                                        if (jsonObject.getString("time").equals("fixTime")) {
                                            Toast.makeText(LoginScreen.this, "Device Time is Invalid, Please update time with Pakistan Standard Time", Toast.LENGTH_SHORT).show();

                                            progressView.stopAnimation();
                                            progressView.setVisibility(View.INVISIBLE);

                                            loginButton.setEnabled(true);

                                        } else {
                                            if (jsonObject.getString("time").equals("Out Of Range")) {
                                                Toast.makeText(LoginScreen.this, "Login Allowed Only Between 11AM - 11PM", Toast.LENGTH_SHORT).show();
                                                progressView.stopAnimation();
                                                progressView.setVisibility(View.INVISIBLE);

                                                loginButton.setEnabled(true);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Success branch: id, city, store, contact, the assigned
                                    // coordinates, is_geo_fencing_enabled and default_distance are
                                    // all required, and a missing one throws into the outer catch
                                    // before anything is saved.
                                    jsonObjects = new ArrayList<>();

                                    userId = jsonObject.getString("id");
                                    city = jsonObject.getString("city");
                                    store = jsonObject.getString("store");
                                    contact = jsonObject.getString("contact");
                                    assignedLatitude = jsonObject.getString("assigned_latitude");
                                    assignedLongitude = jsonObject.getString("assigned_longitude");
                                    String isGeoFenceEnable = jsonObject.getString("is_geo_fencing_enabled");
                                    String defaultDistance = jsonObject.getString("default_distance");
                                    try {
                                        // store_allowed_distance is optional; without it the user
                                        // is told no distance is assigned and the login goes on,
                                        // and any error inside this block is only logged.
                                        if (jsonObject.has("store_allowed_distance")) {
                                            String storeAllowDistanceStr = jsonObject.getString("store_allowed_distance");
                                            prefsHelper.storeDistanceEditor.putString("store_allowed_distance", jsonObject.getString("store_allowed_distance"));
                                            prefsHelper.storeDistanceEditor.commit();
                                            prefsHelper.storeDistanceEditor.apply();
                                        } else {
                                            Toast.makeText(LoginScreen.this, "Distance is not assigned ", Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Stored as latitude and longitude joined by a comma with no
                                    // space, so 1.5 and 2.5 give 1.5,2.5.
                                    storeLocation = assignedLatitude+','+assignedLongitude;

                                    // saving store location
                                    prefsHelper.storeLocationEditor.putString("storeLocation",storeLocation);
                                    prefsHelper.storeLocationEditor.commit();
                                    prefsHelper.storeLocationEditor.apply();

                                    // save geo fencing status
                                    prefsHelper.geoFencingEditor.putString("is_geo_fencing_enabled",jsonObject.getString("is_geo_fencing_enabled"));
                                    prefsHelper.geoFencingEditor.commit();
                                    prefsHelper.geoFencingEditor.apply();
                                    // save default distance
                                    prefsHelper.defaultDistanceEditor.putString("default_distance",jsonObject.getString("default_distance"));
                                    // The geo-fencing flag and default distance are stored as the
                                    // raw strings the server sent, without parsing.
                                    prefsHelper.defaultDistanceEditor.commit();
                                    prefsHelper.defaultDistanceEditor.apply();


                                    prefsHelper.contactEditor.putString("contactNo", contact);
                                    prefsHelper.contactEditor.commit();
                                    prefsHelper.contactEditor.apply();
                                    // Defaults for sections the reply omits: an empty number and
                                    // empty arrays, so the price preferences below are written as
                                    // [] rather than left from an earlier login.
                                    String mobileNumber = "";
                                    JSONArray outOfStocksArray = new JSONArray();
                                    JSONArray infoNameArray = new JSONArray();
                                    JSONArray infoCodeArray = new JSONArray();
                                    JSONArray productPriceArray = new JSONArray();
                                    JSONArray infoCompetitorNameArray = new JSONArray();
                                    JSONArray competitorPricesArray = new JSONArray();

                                    // Out-of-stock entries go to the database, not preferences,
                                    // and only when the key is present.
                                    if (!jsonObject.has("outOfStocks")) {

                                    } else {

                                        outOfStocksArray = jsonObject.getJSONArray("outOfStocks");

                                        // Saving Out Of Stock Data To Local SQLite
                                        saveOutOfStocks(outOfStocksArray);
                                    }

                                    if (!jsonObject.has("distributorNumber")) {

                                    } else {
                                        mobileNumber = jsonObject.getString("distributorNumber");
                                    }

                                    if (!jsonObject.has("productPrices")) {

                                    } else {
                                        // An empty product prices array falls back to the default prices array.

                                        JSONArray tempProdPricesArray = jsonObject.getJSONArray("productPrices");
                                        if (tempProdPricesArray.length() > 0) {

                                            productPriceArray = jsonObject.getJSONArray("productPrices");

                                        } else {
                                            productPriceArray = jsonObject.getJSONArray("defaultProductPrices");

                                        }
                                    }

                                    // Always written, as [] when productPrices is absent; when
                                    // productPrices is present but empty, defaultProductPrices
                                    // must exist, or getJSONArray throws into the outer catch.
                                    prodPriceEditor.putString("priceMap", productPriceArray.toString());
                                    prodPriceEditor.commit();
                                    prodPriceEditor.apply();

                                    if (!jsonObject.has("competitorPrices")) {

                                    } else {
                                        // An empty competitor prices array falls back to the default competitor prices array.

                                        JSONArray tempCompetitorPriceArray = jsonObject.getJSONArray("competitorPrices");
                                        if (tempCompetitorPriceArray.length() > 0) {
                                            competitorPricesArray = jsonObject.getJSONArray("competitorPrices");
                                        } else {
                                            competitorPricesArray = jsonObject.getJSONArray("defaultcompetitorPrices");

                                        }
                                    }

                                    // Same rule as product prices, with the fallback key spelled
                                    // defaultcompetitorPrices in lower case.
                                    competitorPriceEditor.putString("priceMap", competitorPricesArray.toString());
                                    competitorPriceEditor.commit();
                                    competitorPriceEditor.apply();

                                    // Saving SKUs & CODE Map
                                    if (jsonObject.has("skus")) {
                                        // Builds a map from each group's _id to its SKU list, with
                                        // every underscore turned into a dot, so a group {_id: g1,
                                        // skus: [a_b, c]} becomes g1 -> [a.b, c]; a repeated _id
                                        // keeps the last group.
                                        Gson gson = new Gson();

                                        JSONArray skusArray = jsonObject.getJSONArray("skus");
                                        Map<String, List<String>> skusMap = new HashMap<String, List<String>>();
                                        for (int i = 0; i < skusArray.length(); i++) {
                                            List<String> skusArrayList = new ArrayList<>();

                                            JSONArray skusSubArray = skusArray.getJSONObject(i).getJSONArray("skus");
                                            for (int j = 0; j < skusSubArray.length(); j++) {
                                                String sku = String.valueOf(skusSubArray.get(j));
                                                skusArrayList.add(sku.replaceAll("_", "."));
                                            }

                                            skusMap.put(skusArray.getJSONObject(i).getString("_id"), skusArrayList);

                                        }

                                        // codeMap is read only when skus is present; its values
                                        // are turned into strings and merged into the static
                                        // ProductCatalog.skuCodes, which this code only adds to,
                                        // so keys from an earlier login in the same process stay
                                        // unless they are overwritten.
                                        if (jsonObject.has("codeMap")) {
                                            JSONObject codesObject = jsonObject.getJSONObject("codeMap");
                                            Iterator<String> iter = codesObject.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                Object value = codesObject.get(key);
                                                ProductCatalog.skuCodes.put(key, String.valueOf(value));
                                            }
                                        }

                                        String skusString = gson.toJson(skusMap);
                                        String skuCodeString = gson.toJson(ProductCatalog.skuCodes);

                                        // Both maps are stored together through itemEditor in one
                                        // commit.
                                        prefsHelper.itemEditor.putString("codeMap", skuCodeString);
                                        prefsHelper.itemEditor.putString("skus", skusString);
                                        prefsHelper.itemEditor.commit();
                                        prefsHelper.itemEditor.apply();


                                    }

                                    // Saving Ranges
                                    if (jsonObject.has("ranges")) {
                                        // Each range's comma-separated competitor string becomes a
                                        // list with all rangesDefaults appended, so competitor X,Y
                                        // with defaults [Z] is stored as [X, Y, Z]. Split does not
                                        // trim, so X, Y keeps the space in " Y". The ranges list
                                        // keeps server order, while the map keeps the last entry
                                        // for a repeated range.
                                        Gson gson = new Gson();

                                        JSONArray rangesArray = jsonObject.getJSONArray("ranges");
                                        List<String> rangeItemsList = new ArrayList<>();
                                        List<String> rangesCompetitorsDefaultsList = new ArrayList<>();
                                        if (jsonObject.has("rangesDefaults")) {
                                            JSONArray rangesDefaultsArray = jsonObject.getJSONArray("rangesDefaults");
                                            for (int i = 0; i < rangesDefaultsArray.length(); i++) {
                                                rangesCompetitorsDefaultsList.add(rangesDefaultsArray.getString(i));
                                            }
                                        }

                                        Map<String, List<String>> rangesCompetitorMap = new HashMap<String, List<String>>();
                                        for (int i = 0; i < rangesArray.length(); i++) {

                                            // competitor must be a JSON string value here because
                                            // of the cast.
                                            String competitorString = (String) rangesArray.getJSONObject(i).get("competitor");
                                            String competitorArray[] = competitorString.split(",");

                                            List<String> rangeCompetitorList = new ArrayList<>(Arrays.asList(competitorArray));

                                            rangeCompetitorList.addAll(rangesCompetitorsDefaultsList);
                                            rangesCompetitorMap.put(rangesArray.getJSONObject(i).getString("range"), rangeCompetitorList);

                                            rangeItemsList.add(rangesArray.getJSONObject(i).getString("range"));
                                        }

                                        String rangeItemsString = gson.toJson(rangeItemsList);
                                        String rangeCompetitorString = gson.toJson(rangesCompetitorMap);

                                        prefsHelper.itemEditor.putString("ranges", rangeItemsString);
                                        prefsHelper.itemEditor.putString("rangesCompetitor", rangeCompetitorString);
                                        prefsHelper.itemEditor.commit();
                                        prefsHelper.itemEditor.apply();
                                    }

                                    // Stores the login moment plus eight hours as Date.toString()
                                    // text, so a login at 10:15 stores 18:15; setHours rolls past
                                    // midnight, so 20:00 becomes 04:00 the next day.
                                    Date session = new Date();
                                    session.setHours(session.getHours() + 8);
                                    prefsHelper.loginEditor.putString("LoginTime", session.toString());
                                    prefsHelper.loginEditor.commit();
                                    prefsHelper.loginEditor.apply();


                                    // Created here so that downloadCampaigns, several requests
                                    // later, can add the profile extras and start it.
                                    checkInIntent = new Intent(LoginScreen.this, CheckInScreen.class);
                                    defaultEditor.putString("name", username);
                                    // Only a digest of the password is kept: readers check that one is stored
                                    defaultEditor.putString("password", Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
                                    defaultEditor.putString("uId", userId);
                                    // An empty value or the literal text null saves the
                                    // placeholder word itself, so a blank city is stored as city;
                                    // the same rule covers store, distributor number and restock
                                    // time, and for restock time N/A and a missing extra also
                                    // count as empty.
                                    if (!city.equals("") && !city.equals(null) && !city.equals("null")) {
                                        defaultEditor.putString("city", city);
                                    } else {
                                        defaultEditor.putString("city", "city");
                                    }
                                    if (!store.equals("") && !store.equals(null) && !store.equals("null")) {
                                        defaultEditor.putString("store", store);
                                    } else {
                                        defaultEditor.putString("store", "store");
                                    }
                                    if (!mobileNumber.equals("") && !mobileNumber.equals(null) && !mobileNumber.equals("null")) {
                                        defaultEditor.putString("distributorNumber", mobileNumber);
                                    } else {
                                        defaultEditor.putString("distributorNumber", "distributorNumber");
                                    }
                                    if (!TextUtils.isEmpty(restockMsgTime) && !restockMsgTime.equals("") && !restockMsgTime.equals(null) && !restockMsgTime.equals("null") && !restockMsgTime.equals("N/A")) {
                                        defaultEditor.putString("RestockMsgTime", restockMsgTime);
                                    } else {
                                        defaultEditor.putString("RestockMsgTime", "RestockMsgTime");
                                    }
                                    defaultEditor.commit();
                                    defaultEditor.apply();

                                    // Hands off to the next step; the spinner keeps running until
                                    // the chain finishes or fails.
                                    fetchUserTargets(username);

                                }
                            } else {
                                Toast.makeText(LoginScreen.this, "The email or password you entered is not valid!", Toast.LENGTH_SHORT).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }

                        } catch (JSONException | NoSuchAlgorithmException e) {
                            // A missing required field or an unavailable SHA-256 digest lands
                            // here; preferences written before the failure stay written.
                            e.printStackTrace();
                            progressView.stopAnimation();
                            progressView.setVisibility(View.INVISIBLE);

                            loginButton.setEnabled(true);
                        }
                    }
                }, 5000);
            } else {
                // No network at click time: nothing is sent.
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);

                loginButton.setEnabled(true);
            }
        } catch (Exception e) {
            // Any other exception while starting the login is shown as a connection problem.
            Log.d("----", "----" + e.getMessage());
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);

            loginButton.setEnabled(true);
        }
    }

    /**
     * Second step of the chain: posts the username, stores the daily target list, then moves on to
     * fetchQuestions. A reply with error or without user skips the save and leaves any stored
     * target list unchanged, but the chain still continues.
     */
    public void fetchUserTargets(final String baId) {
        try {

            String requestURL = "http://api.example/getUserTarget";

            // Creating the Request object (POST).
            Request<String> jsonArrayRequest = new StringRequest
                    (Request.Method.POST, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // Targets are saved only when the response has no error and contains a user.
                                if (!jsonObject.has("error") && jsonObject.has("user")) {
                                    // targets must be present whenever user is; each entry needs
                                    // displayName, Achieved, Assigned and Percentage, all kept as
                                    // strings.
                                    targetList.clear();

                                    JSONArray targetsJSONArray = jsonObject.getJSONArray("targets");
                                    if (targetsJSONArray.length() > 0) {

                                        for (int i = 0; i < targetsJSONArray.length(); i++) {

                                            JSONObject targetJsonObj = targetsJSONArray.getJSONObject(i);

                                            TargetDetail tempTarget = new TargetDetail();
                                            tempTarget.setTarget(targetJsonObj.getString("displayName"));
                                            tempTarget.setAchieved(targetJsonObj.getString("Achieved"));
                                            tempTarget.setAssigned(targetJsonObj.getString("Assigned"));
                                            tempTarget.setPercentage(targetJsonObj.getString("Percentage"));

                                            targetList.add(tempTarget);

                                        }
                                    }

                                    /**
                                     *  Saving Selected Targets List through Shared Preferences
                                     */
                                    String targetsList = new Gson().toJson(targetList);
                                    // Saved under daily even when empty, replacing the list stored
                                    // before.
                                    prefsHelper.dailyEditor.putString("daily", targetsList);
                                    prefsHelper.dailyEditor.commit();
                                    prefsHelper.dailyEditor.apply();

                                }

                                // promoting to the campaign download process
                                fetchQuestions(baId);

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A transport failure stops the chain here with the screen reset.
                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                // This request is a POST, so Volley sends these params as a form-encoded body.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("username", baId);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fifth step, called by fetchAreas: loads the competitor names, trims each one, saves them as
     * a JSON list and calls fetchModuleList; the list field is replaced, not cleared, on each
     * successful reply.
     */
    public void fetchCompetitors() {
        try {

            String requestURL = "http://api.example/fetchMirCompetitors";

            // Creating the Request object (GET).
            Request<String> jsonArrayRequest = new StringRequest
                    (Request.Method.GET, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                mirCompetitorsList = new ArrayList<>();

                                // The body must be a JSON array of objects that each carry a
                                // competitor string; anything else throws and resets the screen.
                                JSONArray rootJsonArray = new JSONArray(response);

                                for (int i = 0; i < rootJsonArray.length(); i++) {
                                    JSONObject rootJsonObject = rootJsonArray.getJSONObject(i);

                                    String competitor = rootJsonObject.getString("competitor");

                                    mirCompetitorsList.add(competitor.trim());
                                }

                                // Saving Competitors List Arraylist
                                String competitorListData = new Gson().toJson(mirCompetitorsList);
                                prefsHelper.competitorsEditor.putString("mirCompetitorsList", competitorListData);
                                prefsHelper.competitorsEditor.commit();
                                prefsHelper.competitorsEditor.apply();

                                fetchModuleList();

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    params.put("city", city);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourth step, called by fetchQuestions: posts the given city, saves the trimmed area names
     * under areaArrayList and calls fetchCompetitors; the city parameter shadows the field of the
     * same name.
     */
    public void fetchAreas(final String city) {

        try {

            String requestURL = "http://api.example/getAreaByCity";

            // Creating the Request object (POST).
            Request<String> jsonArrayRequest = new StringRequest
                    (Request.Method.POST, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                areaList = new ArrayList<>();

                                // The body must be a JSON array of objects with a name; each
                                // successful reply replaces areaList and the stored list.
                                JSONArray rootJsonArray = new JSONArray(response);

                                for (int i = 0; i < rootJsonArray.length(); i++) {
                                    JSONObject rootJsonObject = rootJsonArray.getJSONObject(i);

                                    String area = rootJsonObject.getString("name");

                                    areaList.add(area.trim());
                                }

                                // Saving Area Arraylist
                                String areaListData = new Gson().toJson(areaList);
                                prefsHelper.areaEditor.putString("areaArrayList", areaListData);
                                prefsHelper.areaEditor.commit();
                                prefsHelper.areaEditor.apply();

                                // fetch competitors

                                fetchCompetitors();

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    // The POST body carries the city passed in, which fetchQuestions takes from
                    // the login reply.
                    params.put("city", city);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sixth step: clears every stored module flag, fetches prefsHelper again, then stores each
     * module's isActive string under its moduleID before calling downloadCampaigns. Because the
     * clear happens before the request, a failed request leaves no module flags at all.
     */
    public void fetchModuleList() {

        try {

            // Clears through two editors, a new one from modulePrefs and the shared moduleEditor,
            // each committed at once.
            prefsHelper.modulePrefs.edit().clear().commit();
            prefsHelper.moduleEditor.clear().commit();

            prefsHelper = PreferenceManager2.getInstance(this);

            String requestURL = "http://api.example/getMobileModuleList ";

            // Creating the Request object (GET).
            Request<String> jsonArrayRequest = new StringRequest
                    (Request.Method.GET, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("Response12---", response);

                            try {

                                JSONArray array = new JSONArray(response);

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject jsonObject = array.getJSONObject(i);

                                    // Entries lacking moduleID or isActive are skipped, and a
                                    // repeated moduleID keeps the last value.
                                    if (jsonObject.has("moduleID") && jsonObject.has("isActive")) {

                                        // Each flag is committed as soon as it is read, so a parse
                                        // failure partway keeps the flags written so far.
                                        prefsHelper.moduleEditor.putString(jsonObject.getString("moduleID"), jsonObject.getString("isActive"));
                                        prefsHelper.moduleEditor.commit();
                                        prefsHelper.moduleEditor.apply();
                                    }
                                }

                                // next service for downloading active campaigns under mobile app

                                downloadCampaigns();


                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; nothing in this class waits on this callback.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        Log.i("PERMISSION", "GRANTED");
    }

    /**
     * Sets up the lists, database helper, preferences and views. If a name and password digest are
     * already stored, it shows the spinner and opens CheckInScreen after 1.5 s with the saved
     * profile, finishing this screen, while the rest of the setup still runs in the meantime. When
     * online it also sends a broadcast to LogoutReceiver, and it shows the app version.
     */
    public void initViews() {

        // Initialize arraylists
        targetList = new ArrayList<TargetDetail>();
        productiveQuestions = new ArrayList<ReportEntry>();
        baQuestions = new ArrayList<ReportEntry>();
        areaList = new ArrayList<>();
        mirCompetitorsList = new ArrayList<>();
        dbHelper = new TapalDatabaseHelper(this);
        ProductCatalog.appContext = LoginScreen.this;


        // Initialize preferences helper
        prefsHelper = PreferenceManager2.getInstance(this);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        defaultEditor = defaultPrefs.edit();


        // Initialize preferences
        prodPricePrefs = getSharedPreferences("prodPrice", Context.MODE_PRIVATE);
        competitorPricePrefs = getSharedPreferences("competitorPrice", Context.MODE_PRIVATE);

        // Initialize preferences editors
        prodPriceEditor = prodPricePrefs.edit();
        competitorPriceEditor = competitorPricePrefs.edit();


        // Initializing loader
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.bringToFront();
        // Hidden until a login or a saved session starts it; bringToFront keeps it above the form.
        progressView.setVisibility(View.INVISIBLE);

        // N/A marks an absent value here; only name and password decide whether a session exists.
        final String name = defaultPrefs.getString("name", "N/A");
        final String pass = defaultPrefs.getString("password", "N/A");
        final String uid = defaultPrefs.getString("uId", "N/A");
        final String city = defaultPrefs.getString("city", "N/A");
        final String store = defaultPrefs.getString("store", "N/A");

        if (!name.equals("N/A") && !pass.equals("N/A")) {

            progressView.startAnimation();
            progressView.setVisibility(View.VISIBLE);

            // The 1.5 s delay keeps the spinner visible before the switch; this path sends no
            // RestockMsgTime extra.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Already logged in: go straight to the check-in screen
                    Intent intent = new Intent(LoginScreen.this, CheckInScreen.class);
                    intent.putExtra("name", name);
                    intent.putExtra("uId", uid);
                    intent.putExtra("city", city);
                    intent.putExtra("store", store);
                    startActivity(intent);
                    finish();

                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);

                }
            }, 1_500);


        }

        // The shared queue and apiHelper are created even when the saved-session path above is
        // about to leave the screen.
        requestQueue = Volley.newRequestQueue(this);
        apiHelper = new ServerApi();

        prefsHelper = PreferenceManager2.getInstance(this);

        //textViews
        headerText = findViewById(R.id.textHeader);
        versionText = findViewById(R.id.txtAppVersion);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.bringToFront();


        Map<String, String> parameters = new HashMap<String, String>();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

        // view initializations

        ImageView logo = (ImageView) findViewById(R.id.image);
        userNameInput = (EditText) findViewById(R.id.userName);
        passwordInput = (EditText) findViewById(R.id.password);
        userLabel = (TextView) findViewById(R.id.txtUser);
        loginButton = (Button) findViewById(R.id.loginBtn);
        passwordLabel = (TextView) findViewById(R.id.txtPass);


        // Every label, input and button uses the font loaded last above.
        loginButton.setTypeface(typeface);
        userNameInput.setTypeface(typeface);
        passwordInput.setTypeface(typeface);
        userLabel.setTypeface(typeface);
        passwordLabel.setTypeface(typeface);
        headerText.setTypeface(typeface);
        versionText.setTypeface(typeface);
        headerText.bringToFront();
        versionText.bringToFront();
        loginButton.bringToFront();
        userLabel.bringToFront();
        userNameInput.bringToFront();
        passwordInput.bringToFront();
        passwordLabel.bringToFront();


        // Start Logout Receiver In App
        if (prefsHelper.isNetworkAvailable()) {

            // An explicit broadcast to LogoutReceiver, sent only when a network is available.
            Intent intent = new Intent(this, LogoutReceiver.class);
            sendBroadcast(intent);
        }


        // Displaying App Version

        String appVersion = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionName);

            // Shown with a leading v, so version 2.3 reads v2.3; if the package lookup fails, the
            // label is left empty.
            versionText.setText("v" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            versionText.setText("");
        }
    }


    @Override
    public void onBackPressed() {
        // Back never simply closes this screen; it asks for confirmation first.
        showExitDialog("Do you want to exit the application ?");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews looks up views, and initViews
        // must run before the listeners below use loginButton, progressView and the text fields.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();


        // A boolean resource picks landscape for tablets and portrait otherwise.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initViews();


        // Only when all five permissions are already granted does PermissionHelper ask for the two
        // location permissions, with its rationale text and request code 1.
        if (checkPermissions()) {
            permissionHelper = new PermissionHelper(this);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionHelper.requestPermissions(permissions, "Need GPS permission for getting your location", 1);

        }


        // May be null when the launching intent has no such extra; performLogin then saves the
        // placeholder value.
        restockMsgTime = getIntent().getStringExtra("RestockMsgTime");
        Log.d(TAG, "onCreate: RestockMsgTime [" + restockMsgTime + "]");
        // Seeds the fields from what the inputs hold now, normally empty; the watchers below keep
        // them current.
        username = userNameInput.getText().toString();
        password = passwordInput.getText().toString();

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                username = s.toString();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled first so a second tap cannot start a parallel login;
                // every branch that does not continue enables it again.
                loginButton.setEnabled(false);


                Log.d("Pressed", "---");
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();

                // Both fields must be non-empty; spaces alone count as content.
                if (!username.isEmpty() && !password.isEmpty()) {
                    if (prefsHelper.isNetworkAvailable()) {


                        // Pending logouts are flushed first; the timer logs in once none remain
                        if (dbHelper.getEntryCount("logout") > 0) {

                            Intent intent = new Intent(LoginScreen.this, LogoutReceiver.class);
                            sendBroadcast(intent);
                            startLogoutTimer();
                        } else {
                            performLogin();
                        }

                    } else {
                        Toast.makeText(LoginScreen.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(LoginScreen.this, "Please fill all fields!", Toast.LENGTH_SHORT).show();

                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);

                    loginButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Handles the answer to checkPermissions' request code 1. Permissions outside this request are
     * pre-marked as granted, so only the ones actually asked for can fail: if only CAMERA was
     * requested and denied, the map has CAMERA denied and the rest granted, and the else branch
     * runs. An empty grantResults, as when the dialog is interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, indexed together.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check that every requested permission was granted
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("Login", "sms & location services permission granted");
                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");
                        // A rationale can be shown: explain the need and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // OK runs checkPermissions again, which asks only for what is still
                            // missing; Cancel does nothing.
                            showConfirmDialog("Camera and Read/Write Storage Services Permission required for this app",

                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        // No rationale can be shown: the user has to enable the permissions in settings
                        else {
                            // The user must enable the permissions in system settings before the
                            // next check can pass.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }


}
