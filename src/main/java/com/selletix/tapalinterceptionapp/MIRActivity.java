/*
 * Drives the MIR entry screen. The user picks a competitor brand, takes a photo through
 * CameraActivity and adds comments, and the result is saved locally as a JSON record. The camera
 * screen hands its picture back through the static showCapturedImage. That method fills the static
 * capturedBitmap and draws into the static previewImage, so initViews must have run first. On
 * submit the brand, the preview image and a location fix are checked in that order. The JSON is
 * then built and stored with insertMir, the last-submission time is saved to preferences, and the
 * screen finishes. An MIRReciever broadcast follows when online and no upload is flagged as
 * running. Errors are reported through ServerApi.pushError with the editor's stored uId and name.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.MIRReciever;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.google.android.cameraview.CameraView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MIRActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private File imageDir;
    /**
     * Static so the static camera callback can set it; it outlives a single screen, but submit
     * proceeds only when the current screen's preview has a drawable.
     */
    static Bitmap capturedBitmap;
    Typeface boldFont;
    Typeface regularFont;
    private RelativeLayout rootLayout;
    /**
     * Assigned in initViews, so showCapturedImage draws into whichever screen instance ran
     * initViews last.
     */
    private static ImageView previewImage;
    private TextView captureButton;
    private TextView cancelButton;
    private TextView submitButton;
    private Spinner purposeSpinner;
    private ArrayList<String> competitorList;
    private EditText commentsEditText;
    private static TextView takePicButton;
    /**
     * Fallback brand list whose first entry is the placeholder text; initViews replaces it
     * wholesale when a saved list exists.
     */
    private String[] competitorBrands = {"Competitor Brand","Lipton","Tarag","OTHERS"};
    private ServerApi errorReporter;
    private ProgressDialog progressDialog;
    private PreferenceManager2 prefsManager;
    private SharedPreferences prefs;
    /**
     * Stays empty until the spinner reports a selection; submit accepts only a value that is
     * neither empty nor the placeholder.
     */
    private String selectedPurpose = "";
    LocationHelper locationHelper;
    private String encodedImage;
    JSONObject mirData;
    /**
     * True while the camera screen is launched. Back presses are ignored until a bitmap arrives or
     * this screen is shown again.
     */
    static boolean isCameraOpen = false;
    /**
     * Set in initViews and read by the static callback for toasts and Glide; when it is null the
     * bitmap is set on the view directly instead.
     */
    static Context appContext;
    private RequestQueue requestQueue;
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    public MIRActivity() {
        encodedImage = "";
    }


    /**
     * Quality 40 on the 0–100 JPEG scale keeps the payload small before Base64 encoding.
     */
    public static byte[] compressToJpeg(Bitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);

        return outputStream.toByteArray();
    }
    /**
     * Runs after every submit that passes the brand and image checks, including after a failure
     * while building the record.
     */
    public void syncPendingData(){
    try {
        prefsManager.isNetworkAvailable();
        new TapalDatabaseHelper(this);

    } catch (Exception e) {
        e.printStackTrace();
        // This is the only place outside the validation branches where the submit button is
        // enabled again.
        submitButton.setEnabled(true);
    }
}

    /**
     * On a null result or null bitmap only a toast is shown, and isCameraOpen stays true until
     * onResume clears it. toBitmap decodes asynchronously and caps the bitmap at 1000 by 1000
     * pixels.
     */
    public static void showCapturedImage(PictureResult result) {
        try {
            if (result == null) {
                if(appContext != null) {
                    Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            result.toBitmap(1000, 1000, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap == null) {
                        if(appContext != null) {
                            Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    capturedBitmap = bitmap;
                    // Once a picture is shown, the take-picture button is hidden.
                    takePicButton.setVisibility(View.GONE);
                    if(appContext == null) {
                        previewImage.setImageBitmap(bitmap);
                    }else {
                        // The measured view size is the Glide target size, so the center crop
                        // matches the preview area.
                        int height = previewImage.getMeasuredHeight();
                        int width = previewImage.getMeasuredWidth();
                        RequestOptions options = new RequestOptions();
                        options.centerCrop();
                        options.override(width, height);
                        RequestBuilder<Drawable> request = Glide.with(appContext).load(bitmap);
                        request.apply(options);
                        request.into(previewImage);
                    }


                    previewImage.setVisibility(View.VISIBLE);
                    // Clearing the flag lets back presses close the screen again.
                    isCameraOpen = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(appContext != null) {
                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void initViews(){
        // appContext is set first so a picture arriving from the camera screen can show toasts and
        // load through Glide.
        appContext = this;
        locationHelper = new LocationHelper(this);
        requestQueue = Volley.newRequestQueue(this);
        errorReporter = new ServerApi();
        /** Creating progress dialog */
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sending Data...");
        cancelButton = findViewById(R.id.cancelBtn);
        submitButton = findViewById(R.id.submitBtn);
        submitButton.setTypeface(boldFont);
        cancelButton.setTypeface(boldFont);
        takePicButton = findViewById(R.id.takePic);
        takePicButton.setTypeface(boldFont);
        captureButton = findViewById(R.id.captureBtn);
        captureButton.setTypeface(boldFont);
        commentsEditText = findViewById(R.id.addMir);
        commentsEditText.setTypeface(regularFont);
        previewImage = findViewById(R.id.image);
        prefsManager = PreferenceManager2.getInstance(this);
        prefsManager.setActivity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        imageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shelfcheck");
        /**Create directory if it does not exists for saving image*/
        if (!imageDir.exists() && !imageDir.mkdirs()) {
            Log.d("---", "Can't create directory to save image");
            Toast.makeText(this, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
        }
        competitorList = new ArrayList<>();
        String mirCompetitor = prefsManager.competitorsPrefs.getString("mirCompetitorsList","N/A");
        // The saved value is a JSON array of names. The default "N/A", an empty string or "[]"
        // leaves the fallback list in place.
        if(!TextUtils.isEmpty(mirCompetitor) && !mirCompetitor.equals("N/A") && !mirCompetitor.equals("[]")){
            Gson gson = new Gson();
            // Parsing and logging happen in one statement. Malformed JSON throws out of initViews,
            // since nothing here catches it.
            Log.i("mirCompetitorsList", (competitorList = gson.fromJson(mirCompetitor, new TypeToken<ArrayList<String>>() {}.getType())).toString());
            // The array is resized to the saved list's length, so none of the fallback names
            // remain.
            competitorBrands = new String[competitorList.size()];
            for(int j = 0 ; j < competitorList.size() ; j++){
                competitorBrands[j] = competitorList.get(j);}
        }
        /**Spinner to select the competitor brand*/
        purposeSpinner = (Spinner) findViewById(R.id.purposeSpinner);
        ArrayAdapter<String> competitorsAdapter  = new BrandAdapter(MIRActivity.this, R.layout.custom_textview);
        competitorsAdapter.addAll(competitorBrands);
        // The placeholder is appended after the items, so with the fallback list it appears twice.
        // It is selected at the start, so no brand is chosen for the user.
        competitorsAdapter.add("Competitor Brand");
        purposeSpinner.setAdapter(competitorsAdapter);
        // Which entry this index shows depends on the count reported by BrandAdapter.
        purposeSpinner.setSelection(competitorsAdapter.getCount());
        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String selectedVal;
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                    ((TextView) parent.getChildAt(0)).setTypeface(regularFont);
                    if (purposeSpinner.getSelectedItem() == "Competitor Brand"){
                        selectedVal =  purposeSpinner.getSelectedItem().toString();
                        selectedPurpose = selectedVal;
                    }
                    else{
                        selectedVal =  purposeSpinner.getSelectedItem().toString();
                        selectedPurpose = selectedVal;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    String editorName = prefs.getString("name", "N/A");
                    String editorUid = prefs.getString("uId","N/A");

                    errorReporter.pushError(Log.getStackTraceString(e), editorUid, editorName, requestQueue );
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        /** Handle capture button interaction*/
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkAndRequestPermissions returns false, the click does nothing more.
                if(prefsManager.checkAndRequestPermissions(MIRActivity.this)){
                if (!selectedPurpose.equals("Competitor Brand") && !selectedPurpose.isEmpty()) {
                    if(previewImage.getDrawable() == null) {
                        submitButton.setEnabled(true);
                        Toast.makeText(MIRActivity.this, "Please take MIR image.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabled against double submission. It is enabled again only when no
                        // location is available, or if syncPendingData throws; on success the
                        // screen finishes.
                        submitButton.setEnabled(false);
                        DateFormat formattedTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                DateFormat.MEDIUM, Locale.US);
                        String formattedDt = formattedTime.format(new Date());
                        // Keys written: comments, range, image, editorUId, time, longitude and
                        // latitude.
                        mirData = new JSONObject();
                        Intent intent = getIntent();
                        try {
                            String mirComment = commentsEditText.getText().toString();
                            mirData.put("comments", mirComment);
                            mirData.put("range", selectedPurpose);
                            try{
                                // A preview may exist while the static bitmap is null; then, or
                                // when encoding fails, the image field is an empty string and the
                                // record is still saved.
                                if(capturedBitmap != null){
                                    byte[] imageBytes = compressToJpeg(capturedBitmap);
                                    // NO_WRAP puts the whole Base64 text on one line with no line
                                    // breaks.
                                    encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                }else{
                                    encodedImage = "";
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                                encodedImage = "";
                                String editorName = prefs.getString("name", "N/A");
                                String editorUid = prefs.getString("uId","N/A");

                                errorReporter.pushError(Log.getStackTraceString(ex), editorUid, editorName, requestQueue);
                            }
                            mirData.put("image", encodedImage);
                            // The editor id comes from the launching intent's "name" extra;
                            // org.json drops the key when the value is null.
                            mirData.put("editorUId", intent.getStringExtra("name"));
                            mirData.put("time", formattedDt);
                            // Without a location, nothing is stored and the user is asked to
                            // enable location services.
                            if (locationHelper.getLocation() != null) {
                                String latitude = String.valueOf(locationHelper.getLatitude());
                                String longitude = String.valueOf(locationHelper.getLongitude());
                                mirData.put("longitude", longitude);
                                mirData.put("latitude", latitude);
                                Date noteTS = new Date();
                                System.out.println("Current time => " + noteTS);
                                // These two formats use the device's default locale, while the
                                // dateTime value below is fixed to US, so month names and AM/PM
                                // markers may differ between them.
                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                String currentDateTimeString = timeFormat.format(noteTS);
                                String formattedDate = dateFormat.format(noteTS);
                                System.out.println("currentDateTimeString => " + currentDateTimeString);
                                System.out.println("formattedDate => " + formattedDate);
                                // The time, date and dateTime keys hold the moment of the latest
                                // saved MIR.
                                prefsManager.timeEditor.putString("time", currentDateTimeString);
                                prefsManager.timeEditor.putString("date", formattedDate);
                                DateFormat myDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                        DateFormat.MEDIUM, Locale.US);
                                String myTodayDate = myDateFormat.format(new Date());
                                prefsManager.timeEditor.putString("dateTime", myTodayDate);
                                prefsManager.timeEditor.commit();
                                prefsManager.timeEditor.apply();
                                TapalDatabaseHelper db = new TapalDatabaseHelper(MIRActivity.this);
                                // The record is written before finish; finish only schedules
                                // teardown, so the upload check below still runs.
                                db.insertMir(mirData);
                                finish();
                                boolean isOnline = prefsManager.isNetworkAvailable();
                                if (isOnline) {
                                    // The shared flag is set before broadcasting, so further
                                    // submits send no broadcast while it stays true.
                                    if (!ProductCatalog.mirUploading) {
                                        ProductCatalog.mirUploading = true;
                                        Intent alarmIntent = new Intent(MIRActivity.this, MIRReciever.class);
                                        sendBroadcast(alarmIntent);
                                    }
                                }
                            } else {
                                Toast.makeText(MIRActivity.this, "Please enable location services.", Toast.LENGTH_SHORT).show();
                                submitButton.setEnabled(true);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                            String editorName = prefs.getString("name", "N/A");
                            String editorUid = prefs.getString("uId","N/A");

                            errorReporter.pushError(Log.getStackTraceString(e), editorUid, editorName, requestQueue);
                        }
                        syncPendingData();
                    }
                } else{
                    // Reached when the selection is empty or is the placeholder text.
                    submitButton.setEnabled(true);
                    Toast.makeText(MIRActivity.this, "Please select any competitor brand.", Toast.LENGTH_SHORT).show();
                }
            }}
        });

        /** Handle cancel button interaction*/
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves without saving anything.
                finish();
            }
        });

        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prefsManager.checkAndRequestPermissions(MIRActivity.this)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    if (imm.isAcceptingText()) {
                        // getCurrentFocus can return null; the resulting exception is caught and
                        // reported, and the camera still opens.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    String editorName = prefs.getString("name", "N/A");
                    String editorUid = prefs.getString("uId","N/A");

                    errorReporter.pushError(Log.getStackTraceString(e), editorUid, editorName, requestQueue);
                }
                try {
                    // Disabled to absorb repeated taps; it is enabled again 1500 ms after
                    // launching the camera, or at once if no back camera exists.
                    takePicButton.setEnabled(false);
                    boolean isCameraSupport = CameraUtils.hasCameraFacing(MIRActivity.this,
                            Facing.BACK);
                    if (isCameraSupport) {
                        Intent intent = new Intent(MIRActivity.this, CameraActivity.class);
                        // The caller's name is passed as the "from" extra.
                        intent.putExtra("from", "MIRActivity");
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        // Set after startActivity so back presses on this screen are ignored until
                        // a bitmap arrives or onResume runs.
                        isCameraOpen = true;
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takePicButton.setEnabled(true);
                                }
                            }, 1500);
                        }catch(Exception e) {
                            e.printStackTrace();
                            takePicButton.setEnabled(true);
                            String editorName = prefs.getString("name", "N/A");
                            String editorUid = prefs.getString("uId","N/A");

                            errorReporter.pushError(Log.getStackTraceString(e), editorUid, editorName, requestQueue);
                        }
                    } else {
                        takePicButton.setEnabled(true);
                        Toast.makeText(MIRActivity.this, "Please check your device", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e) {
                    // The reporting itself may throw, so it gets a second handler.
                    try{
                        takePicButton.setEnabled(true);
                        e.printStackTrace();
                        String editorName = prefs.getString("name", "N/A");
                        String editorUid = prefs.getString("uId","N/A");

                        errorReporter.pushError(Log.getStackTraceString(e), editorUid, editorName, requestQueue);
                    } catch(Exception exception) {
                        exception.printStackTrace();
                        String editorName = prefs.getString("name", "N/A");
                        String editorUid = prefs.getString("uId", "N/A");

                        errorReporter.pushError(Log.getStackTraceString(exception), editorUid, editorName, requestQueue);
                    }}
            }}
        });

    }

    @Override
    public void onBackPressed() {
        if(!isCameraOpen) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mir);
        // The action bar is hidden; the layout supplies its own header.
        getSupportActionBar().hide();

        /* Create font from nexa font file*/
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        boldFont = Typeface.createFromAsset(getAssets(),"fonts/nexa_bold.ttf");
        TextView headerMir = findViewById(R.id.textHeader);
        headerMir.setTypeface(boldFont);
        TextView brandLabel = findViewById(R.id.txtBrand);
        brandLabel.setTypeface(boldFont);
        TextView commentsLabel = findViewById(R.id.txtComments);
        commentsLabel.setTypeface(boldFont);
        initViews();
        CameraView cameraView = (CameraView) findViewById(R.id.camera);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**Method is called when version is >= Marshmallow and user respond to our permissions*/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,  int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        // Only request code 1 is handled; other codes are ignored.
        if (requestCode == 1) {

            // The map is prefilled as granted, so a permission missing from this callback counts
            // as granted; only the permissions returned in the callback overwrite their entries.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initialize the map with the required permissions
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Check for permissions
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    Log.d("Login", "sms & location services permission granted");

                } else {
                    Log.d("Login", "Some permissions are not granted ask again ");
                    //permission is denied without "never ask again" checked, so explain the usage and ask again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        //creating a dialog to explain user the usage of required permission

                        prefsManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        prefsManager.checkAndRequestPermissions(MIRActivity.this);
                                        break;
                                }
                            }
                        }, MIRActivity.this);
                    } else {
                        //permission is denied (and never ask again is  checked)
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show();

                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the camera without a picture still clears the flag, so back works
        // again.
        isCameraOpen = false;
    }
}
