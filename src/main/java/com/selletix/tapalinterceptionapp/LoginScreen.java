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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.n;
import c.a.a.o;
import c.a.a.v.l;
import c.c.b.e;

import com.selletix.tapalinterceptionapp.Helper.DatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.ImageDownloader;
import com.selletix.tapalinterceptionapp.Helper.LogoutReceiver;
import com.selletix.tapalinterceptionapp.Helper.PermissionHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.ReportEntry;
import com.selletix.tapalinterceptionapp.Helper.RowData;
import com.selletix.tapalinterceptionapp.Helper.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.File;
import java.lang.reflect.Type;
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

public class LoginScreen extends androidx.appcompat.app.c_2 implements PermissionHelper.PermissionCallback {
    private static final String TAG = LoginScreen.class.getCanonicalName();

    EditText userNameInput, passwordInput;
    Button loginButton;
    PreferenceManager2 prefsHelper;
    CircularProgressView progressView;
    WebService apiHelper;
    n requestQueue;
    Typeface typeface;
    PermissionHelper permissionHelper;
    ArrayList<String> permissions = new ArrayList<String>();

    List<JSONObject> jsonObjects;

    private SharedPreferences defaultPrefs;
    private SharedPreferences prodPricePrefs, competitorPricePrefs;

    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences.Editor prodPriceEditor, competitorPriceEditor;

    private ArrayList<ReportEntry> productiveQuestions, baQuestions;
    private ArrayList<Target> targetList;
    private ArrayList<String> areaList;
    private ArrayList<String> mirCompetitorsList;

    TextView userLabel, passwordLabel, headerText, versionText;
    RelativeLayout toolbar;

    String username, password, contact;
    String userId, city, store, restockMsgTime, storeLocation, assignedLatitude, assignedLongitude, loginDate;

    private Timer timer;
    private TimerTask timerTask;

    DatabaseHelper dbHelper;
    private Intent checkInIntent;
    int downloadedCount = 0, expectedCount = 0;


    private boolean checkPermissions() {
        int cameraPermission = b.g.d.a_2.a(this, Manifest.permission.CAMERA);
        int readExternalStorage = b.g.d.a_2.a(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = b.g.d.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = b.g.d.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = b.g.d.a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int readContactsPermission = b.g.d.a_2.a(this, Manifest.permission.READ_CONTACTS);
        int writeContactsPermission = b.g.d.a_2.a(this, Manifest.permission.WRITE_CONTACTS);
        int accessNetworkStateState = b.g.d.a_2.a(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int accessNetworkInternetState = b.g.d.a_2.a(this, Manifest.permission.INTERNET);
        int accessNetworkWifiState = b.g.d.a_2.a(this, Manifest.permission.ACCESS_WIFI_STATE);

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
            androidx.core.app.a_2.g(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }


    private void downloadCampaigns() {
        try {

            // Cleaning Campaigns Directory (If Already Exists)

            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".BrandCampaign");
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
        prefsHelper.campaignEditor.commit();
        prefsHelper.campaignEditor.apply();


        // Setting Download Task Callback
        final ImageDownloader downloadTask = new ImageDownloader(new ImageDownloader.DownloadListener() {
            @Override
            public void onComplete(final Bitmap bmImg, final String campaignName) {

                Bitmap.CompressFormat compressFormat2 = Bitmap.CompressFormat.JPEG;
                final File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".BrandCampaign" + File.separator + System.currentTimeMillis() + "." + compressFormat2.name().toLowerCase());

                ImageDownloader.saveImage(imgFile, bmImg, new ImageDownloader.SaveListener() {
                    @Override
                    public void onSaved() {

                        // Saving Image Path Into Preferences

                        String prev = prefsHelper.campaignPrefs.getString(campaignName, "N/A");
                        ArrayList<RowData> rowDataArrayList;

                        if (prev.equalsIgnoreCase("N/A")) {


                            rowDataArrayList = new ArrayList<>();

                            RowData rowData = new RowData();
                            rowData.setCampaignName(campaignName);
                            rowData.setTitle(campaignName);
                            rowData.setImagePath(imgFile.getPath());

                            rowDataArrayList.add(rowData);
                        } else {

                            prev = prefsHelper.campaignPrefs.getString(campaignName, "N/A");
                            e gson2 = new e();
                            Type type2 = new c.c.b.x.a_2<ArrayList<RowData>>() {
                            }.e();


                            rowDataArrayList = new ArrayList<>();
                            rowDataArrayList = gson2.i(prev, type2);

                            RowData rowData = new RowData();
                            rowData.setCampaignName(campaignName);
                            rowData.setTitle(campaignName);
                            rowData.setImagePath(imgFile.getPath());

                            rowDataArrayList.add(rowData);
                        }

                        e gson = new e();
                        String json = gson.q(rowDataArrayList);

                        prefsHelper.campaignEditor.putString(campaignName, json);
                        prefsHelper.campaignEditor.commit();
                        prefsHelper.campaignEditor.apply();
                    }

                    @Override
                    public void onSaveError(ImageDownloader.ImageError error) {

                        Toast.makeText(LoginScreen.this, "Error code " + error.getErrorCode() + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }, compressFormat2, false);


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

                    progressView.l();
                    progressView.setVisibility(View.INVISIBLE);
                }
            }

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

                    progressView.l();
                    progressView.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onProgress(int progress) {

            }
        });

        try {


            if (prefsHelper.isNetworkAvailable()) {

                String requestURL = "http://api.example/getActiveCampaignList?baID=" + userId;

                // Creating the Request object (GET).
                c.a.a.m<String> loadImageRequest = new l
                        (0, requestURL, new o.b_2<String>() {
                            @Override
                            public void a(final String response) {

                                Log.d("Response00---", response);

                                try {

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

                                        progressView.l();
                                        progressView.setVisibility(View.INVISIBLE);
                                    } else {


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

                                                    downloadTask.download(file_url, true, campaignName);
                                                    expectedCount++;
                                                }

                                            }


                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    progressView.l();
                                    progressView.setVisibility(View.INVISIBLE);

                                    Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new o.a_2() {
                    @Override
                    public void a(c.a.a.t error) {

                        Log.d("Error.Response", "---" + error.getMessage());


                        try {

                            progressView.l();
                            progressView.setVisibility(View.INVISIBLE);

                            Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();

                            progressView.l();
                            progressView.setVisibility(View.INVISIBLE);

                            Toast.makeText(LoginScreen.this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> o() {

                        Map<String, String> params = new HashMap<>();

                        return params;
                    }

                };

                int socketTimeout = 100000; // 100 seconds
                loadImageRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));


                //add the request object to a new queue to be executed
                c.a.a.v.m.a(this).a(loadImageRequest);


            } else {

                progressView.l();
                progressView.setVisibility(View.INVISIBLE);

                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            progressView.l();
            progressView.setVisibility(View.INVISIBLE);

            Toast.makeText(this, "Service is currently unavailable. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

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

    private void showExitDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Alert:");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginScreen.this.finish();
                androidx.core.app.a_2.e(LoginScreen.this);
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

    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {

        androidx.appcompat.app.b_2.a_2 alertBuilder = new androidx.appcompat.app.b_2.a_2(this);
        alertBuilder.g(message);
        alertBuilder.j("OK", onClickListener);
        alertBuilder.h("Cancel", onClickListener);

        alertBuilder.a().show();
    }

    private void startLogoutTimer() {
        timer = new Timer();
        createLogoutTask();
        timer.schedule(timerTask, 0L, 1_000);
    }

    public void fetchQuestions(final String baId) {

        try {

            String requestURL = "http://api.example/getQuestions?city=" + city;

            // Creating the Request object (GET).
            c.a.a.m<String> jsonArrayRequest = new l
                    (0, requestURL, new o.b_2<String>() {
                        @Override
                        public void a(String response) {


                            Log.d("Response---", response);

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // IF Response has error.
                                if (jsonObject.has("error")) {
                                    String error_response = jsonObject.getString("error").replaceAll("/n", "\n");

                                } else if (jsonObject.has("data")) {

                                    JSONObject dataObject = jsonObject.getJSONObject("data");

                                    /***************************** $$$ Productive Objects $$$ *****************************/
                                    JSONArray productiveArray = dataObject.getJSONArray("productiveQuestions");
                                    if (productiveArray.length() > 0) {
                                        for (int i = 0; i < productiveArray.length(); i++) {

                                            JSONObject productiveObject = productiveArray.getJSONObject(i);

                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setId(productiveObject.getString("id"));
                                            reportEntry.setAnswerType(productiveObject.getString("answerType"));
                                            reportEntry.setInterceptionType(productiveObject.getString("interceptionType"));
                                            reportEntry.setIsActive(productiveObject.getString("isActive"));
                                            reportEntry.setQuestion(productiveObject.getString("question"));
                                            reportEntry.setSerialNumber(i + 1);

                                            JSONArray optionsArray = productiveObject.getJSONArray("options");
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

                                            productiveQuestions.add(reportEntry);

                                        }
                                    }

                                    /**
                                     *  Saving Productive Questions Objects List through Shared Preferences
                                     */
                                    String productiveQuestionsList = new e().q(productiveQuestions);
                                    prefsHelper.questionEditor.putString("productiveQuestions", productiveQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();

                                    productiveQuestions = new ArrayList<>();

                                    /***************************** $$$ Non Productive Objects $$$ *****************************/
                                    JSONArray nonProductiveArray = dataObject.getJSONArray("nonProductiveQuestions");
                                    if (nonProductiveArray.length() > 0) {
                                        for (int i = 0; i < nonProductiveArray.length(); i++) {

                                            JSONObject nonProductiveObject = nonProductiveArray.getJSONObject(i);

                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setId(nonProductiveObject.getString("id"));
                                            reportEntry.setAnswerType(nonProductiveObject.getString("answerType"));
                                            reportEntry.setInterceptionType(nonProductiveObject.getString("interceptionType"));
                                            reportEntry.setIsActive(nonProductiveObject.getString("isActive"));
                                            reportEntry.setQuestion(nonProductiveObject.getString("question"));
                                            reportEntry.setSerialNumber(i + 1);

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

                                            productiveQuestions.add(reportEntry);

                                        }
                                    }

                                    /**
                                     *  Saving NonProductive Questions Objects List through Shared Preferences
                                     */
                                    String nonProductiveQuestionsList = new e().q(productiveQuestions);
                                    prefsHelper.questionEditor.putString("nonProductiveQuestions", nonProductiveQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();


                                    /***************************** $$$ BA Custom Questions $$$ *****************************/
                                    JSONArray baArray = dataObject.getJSONArray("baQuestions");
                                    if (baArray.length() > 0) {
                                        for (int i = 0; i < baArray.length(); i++) {

                                            JSONObject baObject = baArray.getJSONObject(i);

                                            ReportEntry reportEntry = new ReportEntry();
                                            reportEntry.setId(baObject.getString("id"));
                                            reportEntry.setAnswerType(baObject.getString("answerType"));
                                            reportEntry.setInterceptionType(baObject.getString("interceptionType"));
                                            reportEntry.setIsActive(baObject.getString("isActive"));
                                            reportEntry.setQuestion(baObject.getString("question"));
                                            reportEntry.setSerialNumber(i + 1);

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
                                    String baQuestionsList = new e().q(baQuestions);
                                    prefsHelper.questionEditor.putString("baQuestions", baQuestionsList);
                                    prefsHelper.questionEditor.commit();
                                    prefsHelper.questionEditor.apply();


                                    // call the areas service

                                    fetchAreas(city);

                                }


                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new o.a_2() {
                @Override
                public void a(c.a.a.t error) {

                    Log.d("Error.Response", "---" + error.getMessage());


                    try {

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> o() {

                    Map<String, String> params = new HashMap<>();

                    params.put("username", baId);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));


            //add the request object to the queue to be executed
            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {

            e.printStackTrace();

            progressView.l();
            progressView.setVisibility(View.INVISIBLE);

            loginButton.setEnabled(true);
        }
    }

    public void performLogin() {

        try {
            if (prefsHelper.isNetworkAvailable()) {
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
                String loginDate = df.format(new Date());
                String loginTime = "";

                int loginHours = df.getCalendar().getTime().getHours();
                int loginMinutes = df.getCalendar().getTime().getMinutes();
                int loginSeconds = df.getCalendar().getTime().getSeconds();
                loginTime = loginHours + ":" + loginMinutes + ":" + loginSeconds;

                String appVersion = "";
                try {
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    appVersion = String.valueOf(pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                this.loginDate = loginDate;
                apiHelper.login(username, password, appVersion, loginDate, requestQueue);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        JSONObject jsonObject = apiHelper.getLoginResult();
                        try {
                            if (jsonObject != null) {
                                if (jsonObject.has("error")) {

                                    try {
                                        if (jsonObject.getString("error").equals("1")) {
                                            Toast.makeText(LoginScreen.this, "The email or password you entered is not valid!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    // promoting to the campaign download process
                                    fetchQuestions(username);

                                } else if (jsonObject.has("time")) {

                                    try {
                                        if (jsonObject.getString("time").equals("fixTime")) {
                                            Toast.makeText(LoginScreen.this, "Device Time is Invalid, Please update time with Pakistan Standard Time", Toast.LENGTH_SHORT).show();

                                            progressView.l();
                                            progressView.setVisibility(View.INVISIBLE);

                                            loginButton.setEnabled(true);

                                        } else {
                                            if (jsonObject.getString("time").equals("Out Of Range")) {
                                                Toast.makeText(LoginScreen.this, "Login Allowed Only Between 11AM - 11PM", Toast.LENGTH_SHORT).show();
                                                progressView.l();
                                                progressView.setVisibility(View.INVISIBLE);

                                                loginButton.setEnabled(true);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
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
                                    prefsHelper.defaultDistanceEditor.commit();
                                    prefsHelper.defaultDistanceEditor.apply();


                                    prefsHelper.contactEditor.putString("contactNo", contact);
                                    prefsHelper.contactEditor.commit();
                                    prefsHelper.contactEditor.apply();
                                    String mobileNumber = "";
                                    JSONArray outOfStocksArray = new JSONArray();
                                    JSONArray infoNameArray = new JSONArray();
                                    JSONArray infoCodeArray = new JSONArray();
                                    JSONArray productPriceArray = new JSONArray();
                                    JSONArray infoCompetitorNameArray = new JSONArray();
                                    JSONArray competitorPricesArray = new JSONArray();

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

                                    competitorPriceEditor.putString("priceMap", competitorPricesArray.toString());
                                    competitorPriceEditor.commit();
                                    competitorPriceEditor.apply();

                                    // Saving SKUs & CODE Map
                                    if (jsonObject.has("skus")) {
                                        e gson = new e();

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

                                        if (jsonObject.has("codeMap")) {
                                            JSONObject codesObject = jsonObject.getJSONObject("codeMap");
                                            Iterator<String> iter = codesObject.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                Object value = codesObject.get(key);
                                                ProductCatalog.skuCodes.put(key, String.valueOf(value));
                                            }
                                        }

                                        String skusString = gson.q(skusMap);
                                        String skuCodeString = gson.q(ProductCatalog.skuCodes);

                                        prefsHelper.itemEditor.putString("codeMap", skuCodeString);
                                        prefsHelper.itemEditor.putString("skus", skusString);
                                        prefsHelper.itemEditor.commit();
                                        prefsHelper.itemEditor.apply();


                                    }

                                    // Saving Ranges
                                    if (jsonObject.has("ranges")) {
                                        e gson = new e();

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

                                            String competitorString = (String) rangesArray.getJSONObject(i).get("competitor");
                                            String competitorArray[] = competitorString.split(",");

                                            List<String> rangeCompetitorList = new ArrayList<>(Arrays.asList(competitorArray));

                                            rangeCompetitorList.addAll(rangesCompetitorsDefaultsList);
                                            rangesCompetitorMap.put(rangesArray.getJSONObject(i).getString("range"), rangeCompetitorList);

                                            rangeItemsList.add(rangesArray.getJSONObject(i).getString("range"));
                                        }

                                        String rangeItemsString = gson.q(rangeItemsList);
                                        String rangeCompetitorString = gson.q(rangesCompetitorMap);

                                        prefsHelper.itemEditor.putString("ranges", rangeItemsString);
                                        prefsHelper.itemEditor.putString("rangesCompetitor", rangeCompetitorString);
                                        prefsHelper.itemEditor.commit();
                                        prefsHelper.itemEditor.apply();
                                    }

                                    Date session = new Date();
                                    session.setHours(session.getHours() + 8);
                                    prefsHelper.loginEditor.putString("LoginTime", session.toString());
                                    prefsHelper.loginEditor.commit();
                                    prefsHelper.loginEditor.apply();


                                    checkInIntent = new Intent(LoginScreen.this, CheckInScreen.class);
                                    defaultEditor.putString("name", username);
                                    defaultEditor.putString("password", password);
                                    defaultEditor.putString("uId", userId);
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

                                    fetchUserTargets(username);

                                }
                            } else {
                                Toast.makeText(LoginScreen.this, "The email or password you entered is not valid!", Toast.LENGTH_SHORT).show();
                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            } else {
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.l();
                progressView.setVisibility(View.INVISIBLE);

                loginButton.setEnabled(true);
            }
        } catch (Exception e) {
            Log.d("----", "----" + e.getMessage());
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            progressView.l();
            progressView.setVisibility(View.INVISIBLE);

            loginButton.setEnabled(true);
        }
    }

    public void fetchUserTargets(final String baId) {
        try {

            String requestURL = "http://api.example/getUserTarget";

            // Creating the Request object (POST).
            c.a.a.m<String> jsonArrayRequest = new l
                    (1, requestURL, new o.b_2<String>() {
                        @Override
                        public void a(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // Targets are saved only when the response has no error and contains a user.
                                if (!jsonObject.has("error") && jsonObject.has("user")) {

                                    JSONArray targetsJSONArray = jsonObject.getJSONArray("targets");
                                    if (targetsJSONArray.length() > 0) {

                                        for (int i = 0; i < targetsJSONArray.length(); i++) {

                                            JSONObject targetJsonObj = targetsJSONArray.getJSONObject(i);

                                            Target tempTarget = null;
                                            tempTarget = new Target();
                                            tempTarget.setDisplayName(targetJsonObj.getString("displayName"));
                                            tempTarget.setAchieved(targetJsonObj.getString("Achieved"));
                                            tempTarget.setAssigned(targetJsonObj.getString("Assigned"));
                                            tempTarget.setPercentage(targetJsonObj.getString("Percentage"));

                                            targetList.add(tempTarget);

                                        }
                                    }

                                    /**
                                     *  Saving Selected Targets List through Shared Preferences
                                     */
                                    String targetsList = new e().q(targetList);
                                    prefsHelper.dailyEditor.putString("daily", targetsList);
                                    prefsHelper.dailyEditor.commit();
                                    prefsHelper.dailyEditor.apply();

                                }

                                // promoting to the campaign download process
                                fetchQuestions(baId);

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new o.a_2() {
                @Override
                public void a(c.a.a.t error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> o() {
                    Map<String, String> params = new HashMap<>();

                    params.put("username", baId);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchCompetitors() {
        try {

            String requestURL = "http://api.example/fetchMirCompetitors";

            // Creating the Request object (GET).
            c.a.a.m<String> jsonArrayRequest = new l
                    (0, requestURL, new o.b_2<String>() {
                        @Override
                        public void a(String response) {

                            try {

                                mirCompetitorsList = new ArrayList<>();

                                JSONArray rootJsonArray = new JSONArray(response);

                                for (int i = 0; i < rootJsonArray.length(); i++) {
                                    JSONObject rootJsonObject = rootJsonArray.getJSONObject(i);

                                    String competitor = rootJsonObject.getString("competitor");

                                    mirCompetitorsList.add(competitor.trim());
                                }

                                // Saving Competitors List Arraylist
                                String competitorListData = new e().q(mirCompetitorsList);
                                prefsHelper.competitorsEditor.putString("mirCompetitorsList", competitorListData);
                                prefsHelper.competitorsEditor.commit();
                                prefsHelper.competitorsEditor.apply();

                                fetchModuleList();

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new o.a_2() {
                @Override
                public void a(c.a.a.t error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> o() {

                    Map<String, String> params = new HashMap<>();

                    params.put("city", city);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchAreas(final String city) {

        try {

            String requestURL = "http://api.example/getAreaByCity";

            // Creating the Request object (POST).
            c.a.a.m<String> jsonArrayRequest = new l
                    (1, requestURL, new o.b_2<String>() {
                        @Override
                        public void a(String response) {

                            try {

                                areaList = new ArrayList<>();

                                JSONArray rootJsonArray = new JSONArray(response);

                                for (int i = 0; i < rootJsonArray.length(); i++) {
                                    JSONObject rootJsonObject = rootJsonArray.getJSONObject(i);

                                    String area = rootJsonObject.getString("name");

                                    areaList.add(area.trim());
                                }

                                // Saving Area Arraylist
                                String areaListData = new e().q(areaList);
                                prefsHelper.areaEditor.putString("areaArrayList", areaListData);
                                prefsHelper.areaEditor.commit();
                                prefsHelper.areaEditor.apply();

                                // fetch competitors

                                fetchCompetitors();

                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new o.a_2() {
                @Override
                public void a(c.a.a.t error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> o() {

                    Map<String, String> params = new HashMap<>();

                    params.put("city", city);

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchModuleList() {

        try {

            prefsHelper.modulePrefs.edit().clear().commit();
            prefsHelper.moduleEditor.clear().commit();

            prefsHelper = PreferenceManager2.getInstance(this);

            String requestURL = "http://api.example/getMobileModuleList ";

            // Creating the Request object (GET).
            c.a.a.m<String> jsonArrayRequest = new l
                    (0, requestURL, new o.b_2<String>() {
                        @Override
                        public void a(String response) {

                            Log.d("Response12---", response);

                            try {

                                JSONArray array = new JSONArray(response);

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject jsonObject = array.getJSONObject(i);

                                    if (jsonObject.has("moduleID") && jsonObject.has("isActive")) {

                                        prefsHelper.moduleEditor.putString(jsonObject.getString("moduleID"), jsonObject.getString("isActive"));
                                        prefsHelper.moduleEditor.commit();
                                        prefsHelper.moduleEditor.apply();
                                    }
                                }

                                // next service for downloading active campaigns under mobile app

                                downloadCampaigns();


                            } catch (Exception e) {
                                e.printStackTrace();

                                progressView.l();
                                progressView.setVisibility(View.INVISIBLE);

                                loginButton.setEnabled(true);
                            }


                        }
                    }, new o.a_2() {
                @Override
                public void a(c.a.a.t error) {

                    Log.d("Error.Response", "---" + error.getMessage());

                    try {

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                }
            }) {
                @Override
                protected Map<String, String> o() {

                    Map<String, String> params = new HashMap<>();

                    return params;
                }

            };

            int socketTimeout = 100000; // 100 seconds
            jsonArrayRequest.J(new c.a.a.e(socketTimeout, 1, 1.0F));

            //add the request object to the queue to be executed
            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        Log.i("PERMISSION", "GRANTED");
    }

    public void initViews() {

        // Initialize arraylists
        targetList = new ArrayList<Target>();
        productiveQuestions = new ArrayList<ReportEntry>();
        baQuestions = new ArrayList<ReportEntry>();
        areaList = new ArrayList<>();
        mirCompetitorsList = new ArrayList<>();
        dbHelper = new DatabaseHelper(this);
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
        progressView.setVisibility(View.INVISIBLE);

        final String name = defaultPrefs.getString("name", "N/A");
        final String pass = defaultPrefs.getString("password", "N/A");
        final String uid = defaultPrefs.getString("uId", "N/A");
        final String city = defaultPrefs.getString("city", "N/A");
        final String store = defaultPrefs.getString("store", "N/A");

        if (!name.equals("N/A") && !pass.equals("N/A")) {

            progressView.k();
            progressView.setVisibility(View.VISIBLE);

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

                    progressView.l();
                    progressView.setVisibility(View.INVISIBLE);

                }
            }, 1_500);


        }

        requestQueue = c.a.a.v.m.a(this);
        apiHelper = new WebService();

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

            Intent intent = new Intent(this, LogoutReceiver.class);
            sendBroadcast(intent);
        }


        // Displaying App Version

        String appVersion = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionName);

            versionText.setText("v" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            versionText.setText("");
        }
    }


    @Override
    public void onBackPressed() {
        showExitDialog("Do you want to exit the application ?");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        z().l();


        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initViews();


        if (checkPermissions()) {
            permissionHelper = new PermissionHelper(this);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionHelper.requestPermissions(permissions, "Need GPS permission for getting your location", 1);

        }


        restockMsgTime = getIntent().getStringExtra("RestockMsgTime");
        Log.d(TAG, "onCreate: RestockMsgTime [" + restockMsgTime + "]");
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
                loginButton.setEnabled(false);


                Log.d("Pressed", "---");
                progressView.setVisibility(View.VISIBLE);
                progressView.k();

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

                        progressView.l();
                        progressView.setVisibility(View.INVISIBLE);

                        loginButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(LoginScreen.this, "Please fill all fields!", Toast.LENGTH_SHORT).show();

                    progressView.l();
                    progressView.setVisibility(View.INVISIBLE);

                    loginButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            case 1: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);

                // Fill with results
                if (grantResults.length > 0) {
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
                        if (androidx.core.app.a_2.h(this, Manifest.permission.CAMERA) || androidx.core.app.a_2.h(this, Manifest.permission.READ_EXTERNAL_STORAGE) || androidx.core.app.a_2.h(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }


}
