/*
 * Lets a user photograph a shelf, shows the picture, and saves it with time and location as a
 * locally stored record. The take-picture button opens CameraActivity with the extra
 * "from"="ShelfPicture", and the static displayPicture turns the returned PictureResult into a
 * bitmap, keeps it in capturedBitmap and shows it in shelfImage. Submit needs permissions, a shown
 * image and a known location; it builds a JSONObject, inserts it through TapalDatabaseHelper,
 * finishes the screen and, when the network is up and no upload is flagged, broadcasts to
 * ShelfPictureReciever. The static views, context, bitmap and cameraLaunched flag are shared
 * between the instance code and displayPicture, so displayPicture depends on initViews having run
 * first.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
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

import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.ShelfPictureReciever;
import com.google.android.cameraview.CameraView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Also serves as the permission-result callback; only request code 1 is handled in
 * onRequestPermissionsResult.
 */
public class ShelfPicture extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Static so the static displayPicture can reach it; it points at the view of whichever
     * instance last ran initViews.
     */
    private static TextView takePicButton;
    /**
     * Static for the same reason as takePicButton; its drawable being non-null is what submit
     * treats as "a picture exists".
     */
    private static ImageView shelfImage;
    private TextView captureButton;
    private TextView submitButton;
    private TextView cancelButton;
    private Spinner purposeSpinner;
    private EditText mirInput;
    private PreferenceManager2 preferenceHelper;

    private ProgressDialog progressDialog;
    private RelativeLayout rootLayout;
    private CameraView cameraView;
    private File picturesDirectory;
    /**
     * Fed to the spinner adapter in this order, so index 0 is "Competitor Brand".
     */
    private String[] purposeOptions={"Competitor Brand","Lipton","Tarag","OTHERS"};
    private String selectedPurpose;
    /**
     * Rebuilt from scratch on every submit that has a shelf image.
     */
    JSONObject payload;
    Semaphore newSem= new Semaphore(1);
    /**
     * Base64 text of the JPEG bytes, or "" when no bitmap is held or encoding throws.
     */
    private String encodedImage="";
    /**
     * Set only by displayPicture and read on submit; being static, it keeps the last picture until
     * a new one replaces it.
     */
    static Bitmap capturedBitmap;
    /**
     * Set in initViews; when null, displayPicture skips toasts and Glide and sets the bitmap on
     * the view directly.
     */
    static Context activeContext;
    LocationHelper locationTracker;
    /**
     * True from starting the camera screen until onResume or a delivered bitmap; while true the
     * back press is ignored.
     */
    static boolean cameraLaunched=false;
    Typeface regularFont;
    Typeface boldFont;
    static SparseIntArray ORIENTATIONS= new SparseIntArray();
    static SparseIntArray DEFAULT_ORIENTATIONS= new SparseIntArray();

    // Receives the picture taken on the camera screen and shows it in the preview.
    public static void displayPicture(PictureResult result) {
        // A null result and any exception thrown here both end in the same retry toast and leave
        // the preview unchanged.
        try {
            if (result == null) {
                if(activeContext!=null)
                    Toast.makeText(activeContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                return;

            } else {
                // The camera library decodes asynchronously, scaling the picture down to fit
                // within 1000 by 1000 pixels while keeping its aspect ratio, and hands the bitmap
                // to the callback.
                result.toBitmap(1000, 1000, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        // A null bitmap changes nothing: the take button stays visible and
                        // cameraLaunched stays true until onResume clears it.
                        if (bitmap==null){
                            if(activeContext!=null)
                                Toast.makeText(activeContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            capturedBitmap=bitmap;
                            // Hidden after the first good picture, so a second shot cannot be
                            // started from this screen.
                            takePicButton.setVisibility(View.GONE);}

                        if (activeContext == null) {
                            shelfImage.setImageBitmap(bitmap);
                        } else {
                            // Glide center-crops the bitmap to the view's current measured size;
                            // with a context present this path always replaces the direct
                            // setImageBitmap.
                            int targetWidth = shelfImage.getMeasuredWidth();
                            int targetHeight = shelfImage.getMeasuredHeight();
                            RequestOptions options = new RequestOptions();
                            options.centerCrop();
                            options.override(targetWidth, targetHeight);
                            RequestBuilder<Drawable> requestBuilder = Glide.with(activeContext).load(bitmap);
                            requestBuilder.apply(options);
                            requestBuilder.into(shelfImage);
                        }
                        shelfImage.setVisibility(View.VISIBLE);

                        // Clearing the flag here lets back finish the screen again without waiting
                        // for onResume.
                        cameraLaunched=false;
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
            if(activeContext!=null)
                Toast.makeText(activeContext, "Please take picture again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up action through onBackPressed, so it is blocked while the camera is
        // open too.
        onBackPressed();
        return true;
    }
    /**
     * Runs at the end of every submit that has a shelf image, even after finish(); if anything
     * here throws, the submit button is enabled again.
     */
    public void startUpload() {
        try {
            preferenceHelper.isNetworkAvailable();
            TapalDatabaseHelper currentSQLLiteDatabase = new TapalDatabaseHelper(this);
        }catch (Exception e){
            e.printStackTrace();
            submitButton.setEnabled(true);
        }
    }
    /**
     * Compresses to JPEG at quality 40 of 100; the caller checks capturedBitmap for null before
     * calling, since a null bitmap would throw here.
     */
    public byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,40,byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void onBackPressed() {
        // Ignores back while the camera screen is open; otherwise closes without saving.
        if(cameraLaunched )return;
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_picture);
        getSupportActionBar().hide();
        // Both fonts are loaded before initViews, which applies them to the buttons and input;
        // moved after it, those calls would receive null.
        regularFont= Typeface.createFromAsset(getAssets(),  "fonts/nexa_webfont.ttf");

        boldFont= Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
        TextView headerTv=findViewById(R.id.textHeader);
        headerTv.setTypeface(boldFont);
        initViews();

        cameraView=(CameraView) findViewById(R.id.camera);
    }
    public void initViews(){
        // Set first so that toasts and Glide in displayPicture use this instance.
        activeContext=this;
        locationTracker = new LocationHelper(this);
        Volley.newRequestQueue(this);
        progressDialog= new ProgressDialog(this);
        // Not cancelable, so a shown dialog can only be closed from code.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sending Data...");
        cancelButton=findViewById(R.id.cancelBtn);
        submitButton=findViewById(R.id.submitBtn);
        submitButton.setTypeface(boldFont);
        cancelButton.setTypeface(boldFont);
        takePicButton=findViewById(R.id.takePic);
        takePicButton.setTypeface(boldFont);
        captureButton=findViewById(R.id.captureBtn);
        captureButton.setTypeface(boldFont);

        mirInput=findViewById(R.id.addMir);

        mirInput.setTypeface(regularFont);
        shelfImage=findViewById(R.id.image);
        preferenceHelper=PreferenceManager2.getInstance(this);
        preferenceHelper.scheduleCheckoutAlarm(this);
        rootLayout= (RelativeLayout) findViewById(R.id.relativeLayout);
        // Resolves to a "ShelfCapture" folder inside the shared public Pictures directory.
        picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ShelfCapture");

        // If the folder can't be created, a toast says so and the setup below still runs.
        if(!picturesDirectory.exists()) {
            boolean isDirectoryCreated = picturesDirectory.mkdirs();
            if(!isDirectoryCreated) {
                Log.d("---","Can't create directory to save image");
                Toast.makeText(this, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
            }
        }
        purposeSpinner = (Spinner) findViewById(R.id.purposeSpinner);

        // The adapter ends up with five entries: the four options, then "Competitor Brand" again
        // at index 4.
        ArrayAdapter<String> categorydataAdapter=new BrandAdapter(this,R.layout.custom_textview);
        categorydataAdapter.addAll(purposeOptions);
        categorydataAdapter.add("Competitor Brand");

        purposeSpinner.setAdapter(categorydataAdapter);
        // Selecting index 0 fires onItemSelected once the spinner is laid out, so selectedPurpose
        // starts as "Competitor Brand".
        purposeSpinner.setSelection(0);
        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // For a Spinner the first child is the view showing the current selection; it
                    // is null before layout, hence the check, and is then styled white, 20sp,
                    // regular font.
                    if (((TextView) parent.getChildAt(0)) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
                        ((TextView) parent.getChildAt(0)).setTextSize(20);
                        ((TextView) parent.getChildAt(0)).setTypeface(regularFont);
                    }

                    // Both branches store the selected label's text, so selectedPurpose always
                    // matches the spinner.
                    if (purposeSpinner.getSelectedItem() == "Competitor Brand") {

                        selectedPurpose = purposeSpinner.getSelectedItem().toString();

                    } else {
                        selectedPurpose =  purposeSpinner.getSelectedItem().toString();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only disables itself; nothing in this class enables it again.
                captureButton.setEnabled(false);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAndRequestPermissions gates the whole submit; when it returns false only a
                // toast is shown.
                if(preferenceHelper.checkAndRequestPermissions(ShelfPicture.this)) {
                    if (shelfImage.getDrawable() != null) {
                        // Disabled to block double submits; it is enabled again only on the
                        // no-location path or in startUpload's catch.
                        submitButton.setEnabled(false);

                        // Medium date and medium time in the US locale, independent of the device
                        // language.
                        DateFormat df = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM,
                                DateFormat.MEDIUM,
                                Locale.US
                        );
                        String formattedDate = df.format(new Date());
                        payload = new JSONObject();
                        try {
                            Intent startIntent = getIntent();
                            try {
                                if(capturedBitmap!=null) {
                                    // NO_WRAP keeps the Base64 text on one line with no line
                                    // breaks, so it is stored as a single JSON string value.
                                    encodedImage = Base64.encodeToString(encodeBitmap(capturedBitmap), Base64.NO_WRAP);
                                }else {encodedImage="";}
                            }catch (Exception e){
                                e.printStackTrace();
                                encodedImage="";
                            }
                            payload.put("image", encodedImage);
                            // Both values come from the launching intent's "name" and "store"
                            // extras; JSONObject.put with a null value removes the key instead of
                            // storing null.
                            payload.put("editorUId", startIntent.getStringExtra("name"));
                            payload.put("time", formattedDate);
                            payload.put("storename", startIntent.getStringExtra("store"));
                            // Without a location nothing is stored or sent: a toast asks for
                            // location services and submit is enabled again.
                            if (locationTracker.getLocation() != null) {
                                String lat = String.valueOf(locationTracker.getLatitude());
                                String longitude = String.valueOf(locationTracker.getLongitude());
                                payload.put("longitude", longitude);
                                payload.put("latitude", lat);
                                Date c = new Date();
                                System.out.println("Current time => " + c);

                                // "hh:mm a" gives 12-hour time with an AM/PM marker, and
                                // "dd-MMM-yyyy" gives a two-digit day, short month name and
                                // four-digit year, both in the device's default locale.
                                SimpleDateFormat localDateFormat = new SimpleDateFormat("hh:mm a");
                                String currentDateTimeString =localDateFormat.format(c);
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                String formattedDay = formatter.format(c);

                                System.out.println("currentDateTimeString => " + currentDateTimeString);
                                System.out.println("formattedDate => " + formattedDay);

                                // Records the time, date and full date-time of this submit in
                                // preferences; commit writes synchronously and apply queues the
                                // same values again.
                                preferenceHelper.timeEditor.putString("time", currentDateTimeString);
                                preferenceHelper.timeEditor.putString("date", formattedDay);
                                DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
                                        DateFormat.MEDIUM,
                                        DateFormat.MEDIUM,
                                        Locale.US
                                );
                                String dateTime = dateTimeFormat.format(new Date());

                                preferenceHelper.timeEditor.putString("dateTime", dateTime);
                                preferenceHelper.timeEditor.commit();
                                preferenceHelper.timeEditor.apply();
                                TapalDatabaseHelper currentSQLLiteDatabase = new TapalDatabaseHelper(ShelfPicture.this);

                                // The record is written locally before any network step, so it is
                                // kept even when no broadcast follows.
                                currentSQLLiteDatabase.insertShelfPicture(payload);
                                // finish() only schedules the screen to close; the network check
                                // and broadcast below still run.
                                finish();
                                boolean isNetworkPresent = preferenceHelper.isNetworkAvailable();
                                // shelfPictureUploading is set before the broadcast, so while it stays true, later
                                // submits only store the payload locally and send no second
                                // broadcast.
                                if(isNetworkPresent && !ProductCatalog.shelfPictureUploading){
                                    ProductCatalog.shelfPictureUploading=true;
                                    // An explicit intent, so the broadcast goes only to
                                    // ShelfPictureReciever.
                                    Intent broadIntent = new Intent(ShelfPicture.this, ShelfPictureReciever.class);
                                    sendBroadcast(broadIntent);

                                }
                            } else {
                                Toast.makeText(ShelfPicture.this, "Please enable location services.", Toast.LENGTH_SHORT).show();
                                submitButton.setEnabled(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Reached on both the location and no-location paths, and after a caught
                        // exception.
                        startUpload();

                    } else {
                        submitButton.setEnabled(true);

                        Toast.makeText(ShelfPicture.this, "Please take shelf image.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ShelfPicture.this, "Please enable permissions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closes without saving; unlike back, it is not blocked by cameraLaunched.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferenceHelper.checkAndRequestPermissions(ShelfPicture.this)) {
                    try {
                        // Disabled to stop repeated launches; enabled again after 1500 ms, or at
                        // once on any failure or missing camera.
                        takePicButton.setEnabled(false);

                        // Only a back-facing camera counts; without one the user sees a toast and
                        // nothing opens.
                        boolean cameraFound = CameraUtils.hasCameraFacing(ShelfPicture.this, Facing.BACK);

                        if (cameraFound) {
                            Intent intent = new Intent(ShelfPicture.this, CameraActivity.class);
                            intent.putExtra("from","ShelfPicture");
                            ShelfPicture.this.overridePendingTransition(0,0);
                            ShelfPicture.this.startActivity(intent);
                            // Set right after starting the camera screen so back presses are
                            // ignored until onResume or displayPicture clears it.
                            cameraLaunched = true;
                            try {
                                // The Handler is made on the click-handling main thread, so the
                                // delayed re-enable runs there too.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        takePicButton.setEnabled(true);

                                    }
                                }, 1500);
                            }catch (Exception e){
                                e.printStackTrace();
                                takePicButton.setEnabled(true);

                            }
                        } else {
                            takePicButton.setEnabled(true);

                            Toast.makeText(ShelfPicture.this, "Please check your device", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        takePicButton.setEnabled(true);

                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the camera screen always clears the flag, even when no picture was
        // delivered.
        cameraLaunched=false;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login","Permission callback called-------");
        switch (requestCode) {
            case 1: {
                // Each of the five permissions starts as granted, so one missing from this request
                // counts as granted; the real results then overwrite the defaults.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // Example: if only CAMERA was requested and denied, CAMERA maps to
                    // PERMISSION_DENIED and the other four keep their granted defaults, so the
                    // else branch runs.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED


                            ) {
                        // Granting only logs; the user must press the button again to continue.
                        Log.d("Login", "sms & location services permission granted");

                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");
                        // When shouldShowRequestPermissionRationale reports true for any of the five permissions, a dialog offers to
                        // request them again; otherwise only a toast points to the settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                ||(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                                ||(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                ||(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                                ||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            preferenceHelper.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(which== DialogInterface.BUTTON_POSITIVE) {
                                        // Only the positive button asks again; any other choice
                                        // leaves the permissions as they are.
                                        preferenceHelper.checkAndRequestPermissions(ShelfPicture.this);
                                    }
                                }
                            },this);

                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

}
