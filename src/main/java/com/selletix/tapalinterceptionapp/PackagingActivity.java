/*
 * Records one packaging entry: the user picks a range from a spinner, takes a photo through
 * CameraActivity, adds comments and submits. onCreate sets the fonts and calls initViews, which
 * binds the widgets, fills the spinner from stored preferences and attaches the click listeners.
 * The static fields appContext, takePicButton, previewImage, capturedBitmap and cameraLaunched are
 * shared with the static processCapturedImage, so that method relies on initViews having run.
 * Submit builds a JSON payload holding the comments, range, a base64 JPEG, the editor id, the time
 * and the location. It stores the payload through TapalDatabaseHelper, closes the screen and may
 * send a broadcast to PackagingReciever.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PackagingReciever;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.google.android.cameraview.CameraView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Screen for recording a packaging entry: the user picks a range, takes a photo through
 * CameraActivity and adds comments. Submitting stores the entry through TapalDatabaseHelper and
 * may start a sync broadcast.
 */
public class PackagingActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Static so the static processCapturedImage can hide it once a picture arrives; it is assigned
     * in initViews.
     */
    private static TextView takePicButton;
    private Semaphore  mTakePictureLock = new Semaphore(1);
    /**
     * Static so processCapturedImage can show the decoded photo here. Submit treats a non-null
     * drawable on this view as proof that a picture was taken.
     */
    private static ImageView previewImage;
    private ProgressDialog progressDialog;

    Typeface regularTypeface;
    Typeface boldTypeface;
    private TextView submitButton,cancelButton;
    private Spinner brandSpinner;
    private EditText commentsInput;
    private File pictureDirectory;
    private PreferenceManager2 sessionManager;
    private SharedPreferences prefs;
    JSONObject payload;
    private ArrayList<String> competitorsList;
    String[] rangeOptions;
    /**
     * Default labels, replaced in initViews by the stored competitor list when a usable one
     * exists.
     */
    private String[] brandOptions ={"Competitor Brand","Lipton","Tarag","OTHERS"};
    private RelativeLayout rootLayout;
    /**
     * Text of the current spinner selection. It stays empty until the listener first fires, and
     * submit rejects both an empty value and "Select Brand".
     */
    private String selectedBrand="";
    /**
     * Base64 of the JPEG sent in the payload, or an empty string when there is no bitmap or
     * encoding fails.
     */
    private String encodedImage="";
    private TextView captureButton;
    private RequestQueue requestQueue;

    private ServerApi errorReporter;
    LocationHelper locationTracker;
    /**
     * Compresses in memory at JPEG quality 40, trading detail for a smaller base64 string in the
     * stored payload.
     */
    public static byte[] bitmapToJpegBytes(Bitmap srcDataBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        srcDataBitmap.compress(Bitmap.CompressFormat.JPEG, /*quality*/ 40, baos);
        return baos.toByteArray();
    }
    /**
     * Last decoded picture. Because the field is static it outlives the activity instance, and
     * submit encodes this bitmap rather than the cropped preview.
     */
    static Bitmap capturedBitmap;
    /**
     * Decoding is asynchronous, so the preview and the shared state change inside the callback,
     * not before this method returns. A null frame, a null bitmap or an exception each end in the
     * same retry toast.
     */
    public static void processCapturedImage(PictureResult jpegFrame) {
        try {
            if (jpegFrame == null) {
                if (appContext != null) {
                    Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();

                }
            } else {
                // Decode the picture into a bitmap of at most 1000x1000
                jpegFrame.toBitmap(1000,1000,new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap result) {
                        if (result == null) {
                            if (appContext != null) {
                                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();

                            }
                        } else {

                            // Kept before display so submit can encode the full decoded bitmap,
                            // independent of the size Glide scales it to for the view.
                            capturedBitmap=result;
                            if(result!=null){
                                // After the first picture arrives, the take-picture button is
                                // hidden, so this screen cannot start another capture.
                                takePicButton.setVisibility(View.GONE);

                            }
                            // Glide needs a context, so without one the bitmap is set on the view
                            // directly, unscaled.
                            if (appContext == null) {
                                previewImage.setImageBitmap(result);
                            } else {

                                // The view's measured size becomes Glide's override, so the bitmap
                                // is center-cropped to fill it; a 1000x750 picture in a 600x400
                                // view comes out as 600x400.
                                int height = previewImage.getMeasuredHeight();
                                int width = previewImage.getMeasuredWidth();
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions.centerCrop();
                                requestOptions.override(width,height);

                                RequestBuilder<Drawable> it = Glide
                                        .with(appContext)
                                        .load(result);
                                it.apply(requestOptions);
                                it.into(previewImage);
                            }
                            previewImage.setVisibility(View.VISIBLE);

                            // Clearing the flag lets onBackPressed finish the screen again.
                            cameraLaunched=false;


                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (appContext != null) {
                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
            }        }
    }
    private static SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Routes up-navigation through onBackPressed, so the cameraLaunched guard applies to it as
     * well.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    /**
     * Called at the end of every submit that gets past the image check. It reads network
     * availability and creates a database helper, and if either throws it re-enables the submit
     * button.
     */
    public  void sendPendingData(){
        try {

            boolean isNetworkAvailable=sessionManager.isNetworkAvailable();
            TapalDatabaseHelper databaseHelper=new TapalDatabaseHelper(PackagingActivity.this);
        }  catch (Exception e) {
            e.printStackTrace();
            submitButton.setEnabled(true);

        }

    }
    @Override
    public void onBackPressed() {
        // Back is ignored from the moment the camera is launched until processCapturedImage or
        // onResume clears the flag.
        if (cameraLaunched){

        }
        else {
            finish();
        }
    }

    /**
     * Set in initViews so the static processCapturedImage can show toasts and load images with
     * Glide.
     */
    static Context appContext;
    @Override
    protected void onPause() {
        super.onPause();
    }
    public void initViews(){
        appContext=this;
        locationTracker        = new LocationHelper(PackagingActivity.this);
        // Queue used only to send error reports through errorReporter in this class.
        requestQueue = Volley.newRequestQueue(this);
        errorReporter  = new ServerApi(); // Init.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sending Data...");
        cancelButton=findViewById(R.id.cancelBtn);
        submitButton =findViewById(R.id.submitBtn);
        submitButton.setTypeface(boldTypeface);
        cancelButton.setTypeface(boldTypeface);
        takePicButton=findViewById(R.id.takePic);
        takePicButton.setTypeface(boldTypeface);
        captureButton=findViewById(R.id.captureBtn);
        captureButton.setTypeface(boldTypeface);
        commentsInput=findViewById(R.id.addMir);
        commentsInput.setTypeface(regularTypeface);
        previewImage=findViewById(R.id.image);
        sessionManager=PreferenceManager2.getInstance(this);
        sessionManager.scheduleCheckoutAlarm(this);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();
        rootLayout=(RelativeLayout)findViewById(R.id.relativeLayout);
        // If the directory can't be created, a toast says so and the setup below still runs.
        pictureDirectory=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"BrandSurvey");
        if(!pictureDirectory.exists()){
           if (!pictureDirectory.mkdirs()){
               Log.d("---", "Can't create directory to save image");
               Toast.makeText(this, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
           }
        }
        competitorsList=new ArrayList<>();
        // "N/A" is the default that marks a missing value in both lookups below.
        String storedCompetitors=sessionManager.competitorsPrefs.getString("mirCompetitorsList","N/A");
        String storedRanges=sessionManager.itemPrefs.getString("ranges","N/A");
        rangeOptions = new String[]{};
        // With no stored ranges the spinner uses ProductCatalog.categories. Otherwise the
        // stored value is parsed as a JSON list of strings.
        if (storedRanges.equals("N/A")){
            rangeOptions=ProductCatalog.categories;
        }
        else {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // The empty array passed to toArray only supplies the element type; for example,
            // "[\"Green\",\"Black\"]" becomes a two-element String[].
            ArrayList<String> rangeList = gson.fromJson(storedRanges, type);
            rangeOptions = rangeList.toArray(rangeOptions);
        }
        // A stored competitor list is used only when it is not empty, "N/A" or "[]";
        // "[\"A\",\"B\"]" gives brandOptions {"A","B"}.
        if (!TextUtils.isEmpty(storedCompetitors)&&!(storedCompetitors.equals("N/A"))&&!(storedCompetitors.equals("[]"))){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            competitorsList = gson.fromJson(storedCompetitors, type);
            Log.i("mirCompetitorsList",competitorsList.toString());
            brandOptions = new String[competitorsList.size()];
            for (int i = 0; i < competitorsList.size(); i++) {
                brandOptions[i]=competitorsList.get(i);
            }
        }
        brandSpinner=findViewById(R.id.purposeSpinner);

        // The spinner shows rangeOptions followed by a placeholder entry.
        BrandAdapter adapter = new BrandAdapter(this,R.layout.custom_textview);
        adapter.addAll(rangeOptions);
        // The placeholder goes after the ranges; submit refuses it as a selection.
        adapter.add("Select Brand");
        brandSpinner.setAdapter(adapter);
        brandSpinner.setSelection(adapter.getCount());
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection restyles the spinner's displayed view to white text in the
                // regular font. Any exception is reported with the uId and name read from prefs.
                try {
                    ((TextView)adapterView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                    ((TextView)adapterView.getChildAt(0)).setTypeface(regularTypeface);
                    // Both branches store the selected text, so choosing the placeholder still
                    // sets selectedBrand, and the submit check then rejects it.
                    if (brandSpinner.getSelectedItem()=="Select Brand"){
                        selectedBrand = brandSpinner.getSelectedItem().toString();

                    }
                    else {
                        selectedBrand = brandSpinner.getSelectedItem().toString();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String currentUsername = prefs.getString("name", "N/A");
                    String uId = prefs.getString("uId", "N/A");
                    errorReporter.pushError(Log.getStackTraceString(e), uId, currentUsername, requestQueue);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the permission check returns false, this click does nothing more; the
                    // outcome arrives in onRequestPermissionsResult.
                    if (sessionManager.checkAndRequestPermissions(PackagingActivity.this)) {
                        // The checks run in order, range first and then image. Each failure
                        // re-enables the button and shows its own toast.
                        if (selectedBrand.equals("Select Brand") || selectedBrand.isEmpty()) {
                            submitButton.setEnabled(true);

                            Toast.makeText(PackagingActivity.this, "Please select any brand.", Toast.LENGTH_SHORT).show();

                        } else {
                            if (previewImage.getDrawable() == null) {
                                submitButton.setEnabled(true);

                                Toast.makeText(PackagingActivity.this, "Please take image.", Toast.LENGTH_SHORT).show();
                            } else {

                                // Disabled so repeated taps don't save the entry twice while the
                                // payload is built. On this path only the missing-location branch
                                // turns it back on.
                                submitButton.setEnabled(false);

                                String timeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());

                                payload = new JSONObject();
                                try {
                                    // The editor id comes from the launching intent's "name"
                                    // extra. If that extra is missing the value is null, and
                                    // JSONObject.put with null removes the key, so "editorUId" is
                                    // left out.
                                    Intent i = getIntent();
                                    String comments = commentsInput.getText().toString();


                                    payload.put("comments", comments);
                                    payload.put("range", selectedBrand);

                                    try {
                                        // Encodes the shared capturedBitmap, not the preview
                                        // drawable checked above.
                                        if (capturedBitmap!=null){
                                            encodedImage = Base64.encodeToString(bitmapToJpegBytes(capturedBitmap), Base64.NO_WRAP);

                                        }
                                        else {
                                            encodedImage ="";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        encodedImage ="";
                                        String currentUsername = prefs.getString("name", "N/A");
                                        String uId = prefs.getString("uId", "N/A");
                                        errorReporter.pushError(Log.getStackTraceString(e), uId, currentUsername, requestQueue);

                                    }
                                    payload.put("image", encodedImage);
                                    payload.put("editorUId", i.getStringExtra("name"));
                                    payload.put("time", timeStamp);
                                    // Without a location nothing is saved: a toast is shown,
                                    // submit is re-enabled and the screen stays open.
                                    if (locationTracker.getLocation() != null) {
                                        String latitude = String.valueOf(locationTracker.getLatitude());
                                        String longitude = String.valueOf(locationTracker.getLongitude());
                                        payload.put("longitude", longitude);
                                        payload.put("latitude", latitude);
                                        DateFormat dateFormatter;
                                        Date currentTime=new Date();
                                        // 12-hour clock with an AM/PM marker, so 14:05 becomes
                                        // "02:05 PM". The time, the date and the full date-time
                                        // are stored under "time", "date" and "dateTime" in
                                        // timeEditor.
                                        dateFormatter = new SimpleDateFormat("hh:mm a");

                                        System.out.println("Current time => " + currentTime);

                                        String currentDateTimeString =  dateFormatter.format(currentTime);
                                        DateFormat dateFormatter2 = new SimpleDateFormat("dd-MMM-yyyy");
                                        String formattedDate =  dateFormatter2.format(currentTime);
                                        System.out.println("currentDateTimeString => " + currentDateTimeString);
                                        System.out.println("formattedDate => " + formattedDate);
                                        sessionManager.timeEditor.putString("time",currentDateTimeString);
                                        sessionManager.timeEditor.putString("date",formattedDate);

                                        String dateTime =  DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
                                        sessionManager.timeEditor.putString("dateTime",dateTime);
                                        sessionManager.timeEditor.commit();
                                        sessionManager.timeEditor.apply();
                                        TapalDatabaseHelper databaseHelper=new TapalDatabaseHelper(PackagingActivity.this);
                                        // The entry is stored locally first. The broadcast below
                                        // only starts a sync and carries no payload.
                                        databaseHelper.insertPackaging(payload);
                                        // finish only schedules the screen to close; the rest of
                                        // this click handler still runs, including the broadcast
                                        // and sendPendingData.
                                        finish();
                                        boolean isNetworkAvailable=sessionManager.isNetworkAvailable();
                                        // The sync broadcast is sent only when the network is up
                                        // and the shared flag is false. This code only ever sets
                                        // the flag to true; PackagingPollTask clears it.
                                        if (isNetworkAvailable&&(!ProductCatalog.packagingUploading)){
                                            // The flag is set before broadcasting so another
                                            // submit does not send a second broadcast while the
                                            // first is pending.
                                            ProductCatalog.packagingUploading=true;
                                            Intent syncIntent = new Intent(PackagingActivity.this, PackagingReciever.class);
                                            sendBroadcast(syncIntent);
                                        }
                                    }
                                    else {
                                        Toast.makeText(PackagingActivity.this, "Please enable location services.", Toast.LENGTH_SHORT).show();
                                        submitButton.setEnabled(true);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String currentUsername = prefs.getString("name", "N/A");
                                    String uId = prefs.getString("uId", "N/A");
                                    errorReporter.pushError(Log.getStackTraceString(e), uId, currentUsername, requestQueue);

                                }

                                sendPendingData();

                            }
                        }
                    }
                }
            });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts a capture. The result comes back through the static processCapturedImage, not
        // through an activity result.
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.checkAndRequestPermissions(PackagingActivity.this)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        // The keyboard is hidden first. If there is no focused view,
                        // getCurrentFocus returns null; the exception is reported and the capture
                        // still continues.
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String currentUsername = prefs.getString("name", "N/A");
                        String uId = prefs.getString("uId", "N/A");
                        errorReporter.pushError(Log.getStackTraceString(e), uId, currentUsername, requestQueue);

                    }
                     try {
                         // Disabled to ignore repeated taps. It is re-enabled after 1500 ms once
                         // the camera screen starts, or at once when there is no camera or an
                         // error occurs.
                         takePicButton.setEnabled(false);

                         // Only a back-facing camera is accepted; a device with just a front
                         // camera gets the "check your device" toast.
                         boolean cameraStatus=CameraUtils.hasCameraFacing(PackagingActivity.this, Facing.BACK);
                         if (cameraStatus) {
                             Intent cameraIntent=new Intent(PackagingActivity.this,CameraActivity.class);
                             // The extra carries this class's simple name, "PackagingActivity".
                             cameraIntent.putExtra("from",PackagingActivity.class.getSimpleName());
                             PackagingActivity.this.overridePendingTransition(0, 0);
                             startActivity(cameraIntent);
                             // Set after startActivity so back presses are ignored until onResume
                             // or processCapturedImage clears the flag.
                             cameraLaunched=true;
                             try {
                                 Handler mHandler = new Handler();
                                 mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         // Runs on the main thread 1500 ms later, even if the
                                         // camera screen is still open.
                                         takePicButton.setEnabled(true);

                                     }
                                 }, 1500);
                             }
                             catch (Exception exe){
                                 exe.printStackTrace();
                                 takePicButton.setEnabled(true);
                                 String currentUsername = prefs.getString("name", "N/A");
                                 String uId = prefs.getString("uId", "N/A");
                                 errorReporter.pushError(Log.getStackTraceString(exe), uId, currentUsername, requestQueue);

                             }

                         } else {
                             takePicButton.setEnabled(true);
                             Toast.makeText(PackagingActivity.this, "Please check your device", Toast.LENGTH_SHORT).show();

                         }
                    }catch (Exception e){
                         try {
                             takePicButton.setEnabled(true);

                       e.printStackTrace();
                             String currentUsername = prefs.getString("name", "N/A");
                             String uId = prefs.getString("uId", "N/A");
                             errorReporter.pushError(Log.getStackTraceString(e), uId, currentUsername, requestQueue);
                         }catch (Exception ee){
                             ee.printStackTrace();
                             String currentUsername = prefs.getString("name", "N/A");
                             String uId = prefs.getString("uId", "N/A");
                             errorReporter.pushError(Log.getStackTraceString(ee), uId, currentUsername, requestQueue);

                         }

                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pakaging);
        this.getSupportActionBar().hide();
        regularTypeface= Typeface.createFromAsset(getAssets(),"fonts/nexa_webfont.ttf");
        boldTypeface= Typeface.createFromAsset(getAssets(),"fonts/nexa_bold.ttf");
        TextView headerTitle=findViewById(R.id.textHeader);
        headerTitle.setTypeface(boldTypeface);
        TextView txtBrand=findViewById(R.id.txtBrand);
        txtBrand.setTypeface(boldTypeface);
        TextView txtComments=findViewById(R.id.txtComments);
        txtComments.setTypeface(boldTypeface);

            // Must follow the font setup, because initViews applies regularTypeface and
            // boldTypeface to its widgets.
            initViews();

        CameraView cameraView = (CameraView)findViewById(R.id.camera);



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from CameraActivity resumes this screen, so back works again even when no
        // picture was delivered.
        cameraLaunched=false;
    }
    /**
     * Static so the static processCapturedImage can clear it; onBackPressed reads it to decide
     * whether to finish.
     */
    static boolean cameraLaunched=false;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login","Permission callback called-------");
        switch (requestCode){
            case 1:{

                // Each permission starts as granted, so one absent from the callback's arrays
                // counts as granted. Only a reported denial, for example CAMERA denied, fails the
                // check below.
                java.util.Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all required permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array skips all handling, and no dialog or toast is shown.
                if(grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all required permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Login","sms & location services permission granted");

                    } else {
                        Log.d("Login","Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                ||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                ||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            // The positive button runs the permission check again, which may
                            // trigger this callback again; the negative button only closes the
                            // dialog.
                            sessionManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:{
                                            sessionManager.checkAndRequestPermissions(PackagingActivity.this);
                                            break;
                                        }
                                        case DialogInterface.BUTTON_NEGATIVE:{
                                            break;
                                        }
                                    }
                                }
                            },PackagingActivity.this);

                            // Returns so the settings toast below is not also shown.
                            return;
                        }

                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            // Reached when no permission needs a rationale.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }

    }
}
