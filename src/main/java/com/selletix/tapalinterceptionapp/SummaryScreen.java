/*
 * Builds a read-only summary screen for one field user and can share it as an image. onCreate
 * loads the layout, hides the stock action bar and calls initViews. initViews binds every view and
 * fills the offline counters from ProductCatalog and TapalDatabaseHelper. It then checks the
 * network and posts the username from the "name" extra through fetchUserTarget. That request's
 * asynchronous callback fills the server figures and picks one of two table layouts for the shared
 * RecyclerView. The screenshot button runs shareScreenshot, which draws the whole scroll content
 * into a bitmap, writes it as a JPEG and opens a share chooser.
 */
package com.selletix.tapalinterceptionapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.LookupItem;
import com.selletix.tapalinterceptionapp.Helper.TargetDetail;
import com.selletix.tapalinterceptionapp.Helper.TargetDetailsAdapter;
import com.selletix.tapalinterceptionapp.Helper.RangeDetailsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//this class is used for showing intercepter summary
// data, user respective details are shown in this class
public class SummaryScreen extends AppCompatActivity {
    /**
     * Each of these views is bound once in initViews and then written either there, for the
     * locally stored counts, or in the fetchUserTarget response handler, for the server figures.
     */
    private TextView syncDataText,tertiaryDataText,outOfStockDataText, syncRecords, yesterdaySyncRecords,
    cityName,userAssigned,active,appVersion,shelfPhotoRecords,mirRecords;
    private TextView header,storeName, baName, dateTime, totalMonthInterceptions, totalProductUnitCount;
    /**
     * These four views are the column headers of the targets table; the response handler relabels
     * them, or hides two of them, depending on which kind of rows it builds.
     */
    private TextView yesterdayUnitCount,todayUnitCount,targetDetailsLabel,
    targetAssigned,targetAssign,targetPercentage,targetAchieved;

    /**
     * Created in initViews before fetchUserTarget is called, so fetchUserTarget depends on
     * initViews having run first.
     */
    private RequestQueue requestQueue;
    private RelativeLayout toolbar;
    /**
     * Used here only to ask isNetworkAvailable before the request is sent.
     */
    private PreferenceManager2 connectionChecker;

    /**
     * Both lists are recreated in the response handler; only the one that matches the branch taken
     * there is handed to an adapter.
     */
    ArrayList<TargetDetail> targetRows;
    ArrayList<LookupItem> rangeRows;
    /**
     * Scratch objects reused for every row while parsing; a new instance is made before each row
     * is added, so rows already in the lists are not overwritten.
     */
    TargetDetail currentTarget;
    /**
     * One RecyclerView serves both tables: it gets either a TargetDetailsAdapter or a
     * RangeDetailsAdapter, never both in one response.
     */
    RecyclerView targetsList;
    TargetDetailsAdapter targetAdapter;
    RangeDetailsAdapter rangeAdapter;
    LookupItem currentRange;
    TapalDatabaseHelper dbHelper;
    ScrollView scrollView;
    ImageView screenShot;

    //this method is used for converting view into bitmap, used to
    // capture a screen shot
    private Bitmap captureView(View v, int height, int width) {
        // The bitmap uses the size passed in rather than the view's own size, so a caller can
        // capture content taller than the screen; at ARGB_8888 a 1080 by 4000 capture takes
        // 1080*4000*4 = 17,280,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // draw renders the view and all its children onto the canvas, so the bitmap holds the full
        // layout even for parts scrolled out of sight.
        v.draw(c);
        return bitmap;
    }

    //after capturing the screen shot, it provide different options
    //for sharing screen shot to other channels
    private void shareScreenshot(){
        // The button stays disabled until saving ends, on success or failure, so repeated taps do
        // not start overlapping saves.
        screenShot.setEnabled(false);
        ProgressDialog progress;

        progress = new ProgressDialog(SummaryScreen.this);
        progress.setMessage("Saving...");
        progress.show();

        // get bitmap from view
        Bitmap bitmap = captureView(scrollView, scrollView.getChildAt(0).getHeight(),scrollView.getChildAt(0).getWidth());
        try{
            // The capture above uses the first child's height and width rather than the
            // ScrollView's own size, so the whole scrolled content is captured. Images go to a
            // FieldReports folder under the shared Pictures directory, and mkdirs creates any
            // missing parent folders.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "FieldReports");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // The name is the current time in milliseconds, for example 1700000000000.jpg, so each
            // tap normally yields a new file.
            String path = mediaStorageDir.getPath() + File.separator
                    + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(path);
            // If a file with the same millisecond name is already there, it is removed and this
            // capture takes its place.
            if (imageFile.exists() == true) {
                imageFile.delete();
                imageFile = new File(path);
            }

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the top of the 0 to 100 JPEG scale, so the image is kept as sharp as
            // the format allows, at the cost of file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            // The chooser lets the user pick any app that accepts an image through ACTION_SEND,
            // and the saved file is passed as EXTRA_STREAM.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(share, "Share via"));

            // startActivity returns at once, so the dialog is dismissed and the button re-enabled
            // while the chooser is still open.
            progress.dismiss();
            screenShot.setEnabled(true);
        }
        catch (Exception ex){
            ex.printStackTrace();
            progress.dismiss();
            screenShot.setEnabled(true);
        }
    }


    //this method is used for fetching intercepter assinged target, if any and then display this target
    public void fetchUserTarget(String username){
        try{
            // A POST request whose only form field is the username; Volley runs both listeners on
            // the main thread, so they may touch views directly.
            Request<String> strRequest=new StringRequest(Request.Method.POST, "http://api.example/getUserTarget", new Response.Listener<String>() {
                @Override
                public void onResponse(String response){
                    Log.d("Response12---", response);
                    try{
                        JSONObject responseJSONObject=new JSONObject(response);

                        // A top-level "error" key takes priority over any user data: its text is
                        // shown and the screen closes, so no other field is filled.
                        if(responseJSONObject.has("error")){
                            // Literal "/n" pairs in the server text become real line breaks, so
                            // "Line one/nLine two" shows as two lines in the toast.
                            String error_text=responseJSONObject.getString("error").replaceAll("/n","\n");
                            Toast.makeText(SummaryScreen.this, error_text, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else if(responseJSONObject.has("user")){

                            // this code is used to display intercepter
                            // basic data e.g name, city, date and time and app version
                            if(responseJSONObject.getJSONObject("user").has("store")){
                                // Server text is HTML-escaped before it is wrapped in the white,
                                // bold font markup, so a name containing "<" or "&" is shown as
                                // written instead of being read as tags. Underscores in the store
                                // name become spaces, so "North_Branch" shows as "North Branch".
                                String store_name_text="<font COLOR='#ffffff'>"+"Store: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+TextUtils.htmlEncode(responseJSONObject.getJSONObject("user").getString("store").replaceAll("_"," "))+"</b></font>";
                                storeName.setText(Html.fromHtml(store_name_text));
                            }
                            // "name", "city" and "isActive" are read without a has() check; if one
                            // is missing, the exception jumps to the outer catch and every field
                            // after it keeps its layout text.
                            String ba_name_text="<font COLOR='#ffffff'>"+"Ambassador: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+TextUtils.htmlEncode(responseJSONObject.getJSONObject("user").getString("name"))+"</b></font>";
                            baName.setText(Html.fromHtml(ba_name_text));

                            String city_name_text="<font COLOR='#ffffff'>"+"City: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+TextUtils.htmlEncode(responseJSONObject.getJSONObject("user").getString("city"))+"</b></font>";
                            cityName.setText(Html.fromHtml(city_name_text));

                            // The boolean is joined into the markup directly, so this line reads
                            // "true" or "false".
                            String is_active_text="<font COLOR='#ffffff'>"+"Active: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getJSONObject("user").getBoolean("isActive")+"</b></font>";
                            active.setText(Html.fromHtml(is_active_text));

                            // "usersAssignedToStore" is read from the top level of the response,
                            // not from the "user" object like the fields above.
                            String user_assigned_text="<font COLOR='#ffffff'>"+"Assigned Users: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("usersAssignedToStore")+"</b></font>";
                            userAssigned.setText(Html.fromHtml(user_assigned_text));

                            // The time shown is the device clock at the moment the response
                            // arrives, in the default locale's date and time style, not a time
                            // sent by the server.
                            DateFormat df=DateFormat.getDateTimeInstance();
                            String date_text="<font COLOR='#ffffff'>"+"DateTime: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+df.format(new Date())+"</b></font>";
                            dateTime.setText(Html.fromHtml(date_text));

                            // display todays unit count for current user
                            if(responseJSONObject.has("todayUnitCount")){
                                // This count and the three below it follow one pattern: when the
                                // key is absent the line shows 0 instead of keeping its layout
                                // text, and when the key is present getInt must succeed or the
                                // outer catch ends the update.
                                String total_unit_count="<font COLOR='#ffffff'>"+"Today Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("todayUnitCount")+"</b></font>";
                                todayUnitCount.setText(Html.fromHtml(total_unit_count));
                            }
                            else{
                                String total_unit_count="<font COLOR='#ffffff'>"+"Today Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                todayUnitCount.setText(Html.fromHtml(total_unit_count));
                            }

                            // display yesterdays unit count for current user
                            if(responseJSONObject.has("yesterdayUnitCount")){
                                String yesterday_unit_count="<font COLOR='#ffffff'>"+"Yesterday's Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("yesterdayUnitCount")+"</b></font>";
                                yesterdayUnitCount.setText(Html.fromHtml(yesterday_unit_count));
                            }
                            else{
                                String yesterday_unit_count="<font COLOR='#ffffff'>"+"Yesterday's Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                yesterdayUnitCount.setText(Html.fromHtml(yesterday_unit_count));
                            }

                            // display total months intercecpetion for current user
                            if(responseJSONObject.has("totalMonthInterceptions")){
                                String total_month_interc="<font COLOR='#ffffff'>"+"Total Month Interceptions: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("totalMonthInterceptions")+"</b></font>";
                                totalMonthInterceptions.setText(Html.fromHtml(total_month_interc));
                            }
                            else{
                                String total_month_interc="<font COLOR='#ffffff'>"+"Total Month Interceptions: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                totalMonthInterceptions.setText(Html.fromHtml(total_month_interc));
                            }

                            // display all products total unit count
                            if(responseJSONObject.has("totalProductUnitCount")){
                                String total_product_unit_map="<font COLOR='#ffffff'>"+"Total Product Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("totalProductUnitCount")+"</b></font>";
                                totalProductUnitCount.setText(Html.fromHtml(total_product_unit_map));
                            }
                            else{
                                String total_product_unit_map="<font COLOR='#ffffff'>"+"Total Product Unit Count: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                totalProductUnitCount.setText(Html.fromHtml(total_product_unit_map));
                            }
                            try{
                                try{
                                    // A failed version lookup is caught here so it cannot stop the
                                    // table and sync-record fields that follow.
                                    String app_version="<font COLOR='#ffffff'>"+"App Version: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+getPackageManager()
                                            .getPackageInfo(getPackageName(), 0).versionName+"</b></font>";
                                    appVersion.setText(Html.fromHtml(app_version));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            catch(Exception ex){ ex.printStackTrace();}

                            // The lists are replaced rather than cleared, so an adapter built from
                            // an older list keeps that older data.
                            targetRows=new ArrayList<>();
                            rangeRows=new ArrayList<>();

                            // display all assigned targets
                            if(responseJSONObject.has("targets") && responseJSONObject.getJSONArray("targets").length()>0){
                                // A non-empty "targets" array wins over "rangeWiseUnitCount". An
                                // empty array falls through to the range branch, and if neither
                                // applies the list gets no adapter from this handler.
                                targetDetailsLabel.setText("Target Details");
                                targetAssigned.setText("Target");
                                targetAssign.setText("Assigned");
                                targetAchieved.setText("Achieved");
                                targetPercentage.setText("Percent");

                                JSONArray targets=responseJSONObject.getJSONArray("targets");
                                for(int i=0;i<targets.length();i++){
                                    currentTarget=new TargetDetail();
                                    JSONObject currentTargetObject=targets.getJSONObject(i);

                                    // Each field falls back to an empty string when its key is
                                    // absent, so every row has all four columns set.
                                    if((currentTargetObject.has("displayName") && currentTargetObject.getString("displayName")!=null))
                                        currentTarget.setTarget(currentTargetObject.getString("displayName"));
                                    else
                                        currentTarget.setTarget("");

                                    if((currentTargetObject.has("Assigned") && currentTargetObject.getString("Assigned")!=null))
                                        currentTarget.setAssigned(currentTargetObject.getString("Assigned"));
                                    else
                                        currentTarget.setAssigned("");

                                    if((currentTargetObject.has("Achieved") && currentTargetObject.getString("Achieved")!=null))
                                        currentTarget.setAchieved(currentTargetObject.getString("Achieved"));
                                    else
                                        currentTarget.setAchieved("");

                                    // Percentage rules: "Infinity" becomes "0"; an Assigned of "0"
                                    // also forces "0"; any other value is copied as sent. So
                                    // Assigned "50" with Percentage "50" shows 50, Assigned "0"
                                    // with Percentage "NaN" shows 0, and a missing Percentage
                                    // shows an empty cell.
                                    if((currentTargetObject.has("Percentage") && currentTargetObject.getString("Percentage")!=null)){
                                        if(currentTargetObject.getString("Percentage").equals("Infinity"))
                                            currentTarget.setPercentage("0");
                                        else if(!currentTargetObject.getString("Assigned").equals("0"))
                                            currentTarget.setPercentage(currentTargetObject.getString("Percentage"));
                                        else
                                            currentTarget.setPercentage("0");
                                    }
                                    else
                                        currentTarget.setPercentage("");

                                    // Rows keep the order of the server array, and the adapter
                                    // shows them in that order.
                                    targetRows.add(currentTarget);
                                }

                                // if the response carries totals, an extra
                                // row is added with the totals for all targets
                                if(responseJSONObject.has("totals")){
                                    // The totals row starts from "0" for each column, so a missing
                                    // key in "totals" shows 0 here, unlike the empty cells used
                                    // for ordinary rows.
                                    JSONObject totalsJSONOBject=responseJSONObject.getJSONObject("totals");
                                    String assigned_total="0";
                                    String achieved_total="0";
                                    String percentage_total="0";
                                    if(totalsJSONOBject.has("Assigned"))
                                        assigned_total=totalsJSONOBject.getString("Assigned");
                                    if(totalsJSONOBject.has("Achieved"))
                                        achieved_total=totalsJSONOBject.getString("Achieved");
                                    // The total percentage keeps its default "0" unless it is not
                                    // "Infinity" and the total Assigned is not "0", which matches
                                    // the per-row rule above.
                                    if(totalsJSONOBject.has("Percentage"))
                                        if(!totalsJSONOBject.getString("Percentage").equals("Infinity") && !totalsJSONOBject.getString("Assigned").equals("0"))
                                            percentage_total=totalsJSONOBject.getString("Percentage");

                                    // The "Total" row is added last, so it appears under all
                                    // target rows.
                                    currentTarget=new TargetDetail();
                                    currentTarget.setTarget("Total");
                                    currentTarget.setAssigned(assigned_total);
                                    currentTarget.setAchieved(achieved_total);
                                    currentTarget.setPercentage(percentage_total);


                                    targetRows.add(currentTarget);

                                }

                                // The layout manager is set just before the adapter, in this
                                // branch and the range branch alike, so the list is laid out
                                // vertically whichever branch runs.
                                targetsList.setLayoutManager(new LinearLayoutManager(SummaryScreen.this));
                                targetAdapter =new TargetDetailsAdapter(SummaryScreen.this,targetRows);
                                targetsList.setAdapter(targetAdapter);
                            }

                            // if there is no assigned target to intercecpter
                            // then following code is used to desplays all brand
                            // wise sold in units
                            else if(responseJSONObject.has("rangeWiseUnitCount")){
                                // The same four header views are reused as a two-column table:
                                // range name and units sold.
                                targetDetailsLabel.setText("Brand Wise Details");
                                targetAssigned.setText("Range Name");
                                targetAssign.setText("Units Sold");

                                // GONE removes the two unused headers from the layout instead of
                                // leaving blank space where they were.
                                targetPercentage.setVisibility(View.GONE);
                                targetAchieved.setVisibility(View.GONE);



                                JSONArray rangeCounts=responseJSONObject.getJSONArray("rangeWiseUnitCount");
                                for(int i=0;i<rangeCounts.length();i++){
                                    currentRange=new LookupItem();
                                    JSONObject currentTargetObject=rangeCounts.getJSONObject(i);

                                    // For range rows, the "_id" value is stored as the code and
                                    // "Count" as the label, and RangeDetailsAdapter receives these
                                    // LookupItem objects.
                                    if((currentTargetObject.has("_id") && currentTargetObject.getString("_id")!=null))
                                        currentRange.setCode(currentTargetObject.getString("_id"));
                                    else
                                        currentRange.setCode("");

                                    if((currentTargetObject.has("Count") && currentTargetObject.getString("Count")!=null))
                                        currentRange.setLabel(currentTargetObject.getString("Count"));
                                    else
                                        currentRange.setLabel("");


                                    rangeRows.add(currentRange);
                                }

                                // Any range rows are shown here, even when the
                                // "rangeWiseUnitCount" array is empty.
                                targetsList.setLayoutManager(new LinearLayoutManager(SummaryScreen.this));
                                rangeAdapter =new RangeDetailsAdapter(SummaryScreen.this,rangeRows);
                                targetsList.setAdapter(rangeAdapter);


                            }

                            // The sync-record lines are set after both table branches, so a parse
                            // error in a table row skips them and they keep their layout text.
                            if(responseJSONObject.has("dayProductivity")){
                                String total_sync_records="<font COLOR='#ffffff'>"+"Today's Synced Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("dayProductivity")+"</b></font>";
                                syncRecords.setText(Html.fromHtml(total_sync_records));
                            }
                            else{
                                String total_sync_records="<font COLOR='#ffffff'>"+"Today's Synced Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                syncRecords.setText(Html.fromHtml(total_sync_records));
                            }

                            if(responseJSONObject.has("yesterdayProductivity")){
                                String yesterday_sync_records="<font COLOR='#ffffff'>"+"Yesterday's Synced Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+responseJSONObject.getInt("yesterdayProductivity")+"</b></font>";
                                yesterdaySyncRecords.setText(Html.fromHtml(yesterday_sync_records));
                            }
                            else{
                                String yesterday_sync_records="<font COLOR='#ffffff'>"+"Yesterday's Synced Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>";
                                yesterdaySyncRecords.setText(Html.fromHtml(yesterday_sync_records));
                            }

                        }
                    }
                    catch (Exception ex){
                        // Any parse or type error ends the update at that point; fields already
                        // set keep their new values and the rest keep what the layout gave them.
                        ex.printStackTrace();
                    }
                }

            },new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    // A network or server failure is only logged; the screen stays open with the
                    // offline counts from initViews and layout text everywhere else.
                    Log.d("Error.Response","---" + error.getMessage());
                }
            }){
                @Override
                protected Map<String,String> getParams(){
                    // Posting parameters to the target url
                    Map<String, String> params=new HashMap<String, String>();
                    // The username comes from initViews, taken from the launching intent's "name"
                    // extra.
                    params.put("username",username);

                    return params;
                }
            };
            // Timeout of 100000 ms with one retry; with the 1.0 backoff multiplier, Volley doubles
            // the timeout for the retry to 200000 ms.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
            requestQueue.add(strRequest);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //code is used for initializing all text field, and fetching
    //all the basic details
    public void initViews(){

        // The intent is read once here; only its "name" extra is used, when the request is sent.
        Intent parentIntent=getIntent();

        connectionChecker = PreferenceManager2.getInstance(this);
        // A fresh queue per screen instance; fetchUserTarget adds its single request to it.
        requestQueue = Volley.newRequestQueue(this);
        storeName = findViewById(R.id.txtStoreName);
        targetDetailsLabel = findViewById(R.id.txtTargetDetails);
        targetAssigned = findViewById(R.id.txtTargetAssigned);
        targetAssign = findViewById(R.id.txtTargetAssign);
        targetPercentage = findViewById(R.id.txtTargetPercentage);
        targetAchieved = findViewById(R.id.txtTargetAchieved);
        baName = findViewById(R.id.txtBaName);
        dateTime = findViewById(R.id.txtDateTime);
        scrollView = findViewById(R.id.scrollView);
        syncDataText = findViewById(R.id.syncData);
        mirRecords = findViewById(R.id.mirRecords);
        tertiaryDataText = findViewById(R.id.tertiaryData);
        outOfStockDataText = findViewById(R.id.OutofStockData);
        shelfPhotoRecords = findViewById(R.id.shelfPhotoRecords);
        totalMonthInterceptions = findViewById(R.id.totalMonthInterceptions);
        yesterdayUnitCount = findViewById(R.id.yesterdayUnitCount);
        todayUnitCount = findViewById(R.id.todayUnitCount);
        screenShot = findViewById(R.id.screenShot);
        totalProductUnitCount = findViewById(R.id.totalProductUnitCount);
        syncRecords = findViewById(R.id.txtSyncRecords);
        yesterdaySyncRecords = findViewById(R.id.txtYesterdaySyncRecords);
        cityName = findViewById(R.id.txtCityName);
        header = findViewById(R.id.textHeader);
        userAssigned = findViewById(R.id.txtUserAssigned);
        appVersion = findViewById(R.id.txtAppVersion);
        active = findViewById(R.id.txtActive);
        toolbar = findViewById(R.id.toolbar);
        // The custom toolbar and header are raised in z-order so scroll content is not drawn above
        // them.
        toolbar.bringToFront();
        header.bringToFront();

        targetRows=new ArrayList<TargetDetail>();
        rangeRows=new ArrayList<LookupItem>();

        targetsList = findViewById(R.id.rvTargets);

        // The helper is used only to count stored entries for the MIR and shelf photo lines below.
        dbHelper=new TapalDatabaseHelper(this);

        // display offline record, if there are some.
        // these records can be for different catagories
        // e.g restock and out of stock records
        if(ProductCatalog.pendingOrderCount!=0){
            // These three counters are static fields read once when the screen is built, so
            // changes made while the screen is open do not show until it is created again. The
            // zero branch shows the same "0" text the non-zero branch would produce.
            String pending_offline_records="<font COLOR='#ffffff'>"+"Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+String.valueOf(ProductCatalog.pendingOrderCount)+"</b></font>";
            syncDataText.setText(Html.fromHtml(pending_offline_records));
        }
        else{
            syncDataText.setText(Html.fromHtml("<font COLOR='#ffffff'>"+"Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>"));
        }

        if(ProductCatalog.pendingRestockCount!=0){
            String tertiary_offline_records = "<font COLOR='#ffffff'>"+"Restock Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+String.valueOf(ProductCatalog.pendingRestockCount)+"</b></font>";
            tertiaryDataText.setText(Html.fromHtml(tertiary_offline_records));
        }
        else{
            tertiaryDataText.setText(Html.fromHtml("<font COLOR='#ffffff'>"+"Restock Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>"));
        }

        if(ProductCatalog.pendingOutOfStockCount!=0){
            String out_of_stock_records="<font COLOR='#ffffff'>"+"Out Of Stock Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+String.valueOf(ProductCatalog.pendingOutOfStockCount)+"</b></font>";
            outOfStockDataText.setText(Html.fromHtml(out_of_stock_records));
        }
        else{
            outOfStockDataText.setText(Html.fromHtml("<font COLOR='#ffffff'>"+"Out Of Stock Offline Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>"));
        }



        // The counts come from the local database, so these lines fill in even without a network
        // connection.
        int savedMirs=dbHelper.getEntryCount("mir");
        int savedShelf=dbHelper.getEntryCount("shelf_picture");

        if(savedMirs>0){
            String pending_offline_records="<font COLOR='#ffffff'>"+"MIR Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+String.valueOf(savedMirs)+"</b></font>";
            mirRecords.setText(Html.fromHtml(pending_offline_records));
        }
        else{
            mirRecords.setText(Html.fromHtml("<font COLOR='#ffffff'>"+"MIR Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>"));
        }

        if(savedShelf>0){
            String pending_offline_records="<font COLOR='#ffffff'>"+"Shelf Photo Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>"+String.valueOf(savedShelf)+"</b></font>";
            shelfPhotoRecords.setText(Html.fromHtml(pending_offline_records));
        }
        else{
            shelfPhotoRecords.setText(Html.fromHtml("<font COLOR='#ffffff'>"+"Shelf Photo Records: "+"</font>"+"<font COLOR='#ffffff'>"+"<b>0</b></font>"));
        }

        try{
            // The network check runs before the request is built; when it fails, the screen closes
            // and no request is queued.
            if (connectionChecker.isNetworkAvailable()) {
                fetchUserTarget(parentIntent.getStringExtra("name"));
            }
            else{
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                // finish only schedules the close, so the click listener below is still attached
                // before the screen goes away.
                finish();
            }
            screenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ok","ok");
                    // The ScrollView is looked up again before sharing, so the capture uses the
                    // view currently in the layout.
                    scrollView=findViewById(R.id.scrollView);
                    shareScreenshot();
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //overriding onback button press event
    @Override
    public void onBackPressed() {
        // Closes this screen directly without extra steps, returning to whatever screen launched
        // it.
        finish();
    }

    //method is used for calling super method and then linking
    // user interface elements with respected xml file ids
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because every findViewById there reads from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_screen);
        // The stock action bar is hidden because the layout provides its own toolbar, which
        // initViews brings to the front.
        getSupportActionBar().hide();
        try{
            // A failure during setup is logged rather than thrown, so the screen opens with
            // whatever views were already filled.
            initViews();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
