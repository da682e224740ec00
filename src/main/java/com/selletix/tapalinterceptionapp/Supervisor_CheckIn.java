/*
 * Runs a check-in screen in which the user takes a selfie, confirms a check-in, and has it sent
 * with the current location through ServerApi. The static processCapturedPicture turns a
 * PictureResult into the shown profile image and a JPEG Base64 string kept in a static field.
 * Because it is static, it works only through static view and context fields that initViews sets,
 * so initViews must run before any picture is processed. submitCheckIn starts the request, then
 * reads the service's reply on the main thread every 10 seconds, and according to the reply opens
 * CustomerScreen, offers a force check-in dialog, or returns the screen to idle. The checkingIn
 * flag blocks the back-button exit dialog while a request is open, and onResume sends the user to
 * LoginScreen when a stored "service" flag is set.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Camera.PictureCallback lets this activity pass itself to camera.takePicture, so the
 * raw JPEG bytes arrive in onPictureTaken.
 */
public class Supervisor_CheckIn extends AppCompatActivity implements Camera.PictureCallback {

    CircularProgressView progressView;
    Button captureButton;
    /**
     * Static so the static processCapturedPicture can reach it; this and the other static view
     * fields hold the views of whichever instance last ran initViews.
     */
    static Button takeSelfieButton;
    RelativeLayout cameraLayout;
    RelativeLayout toolbar;
    ImageView headerImage;
    static TextView headerText;
    static TextView statusText;
    static Button checkInButton;
    static Button takeAnotherButton;
    static Button checkInButtonDup;
    static ImageView capturedImage;
    private FrameLayout camPreview;

    /**
     * Set to the activity in initViews; processCapturedPicture checks it for null before showing
     * toasts and uses it to choose between a direct bitmap set and a Glide load.
     */
    static Context appContext;
    /* Tag for logging purpose */
    private static final String TAG = "CheckInScreen";

    /* VIEWS */
    private static CircleImageView profileImage;

    RequestQueue requestQueue;

    LocationHelper locationHelper;
    ServerApi checkInService;

    /* Shared preferences */
    private SharedPreferences defaultPrefs;
    /**
     * The "test" preferences file; a successful check-in writes its boolean "check" as false.
     */
    private SharedPreferences testPrefs;
    private SharedPreferences.Editor testEditor;

    /* Data Properties */
    String dateTime;
    /**
     * Store taken from the launching intent's "store" extra; only the showCheckInDialog path
     * submits it.
     */
    String store;

    Typeface nexaFont;

    /* Supervisor Credentials */
    String name;
    String password;
    String uId;
    String city;
    String storeName;
    String restockMsgTime;

    Bitmap capturedBitmap;
    /**
     * Base64 (NO_WRAP) of the latest picture as a quality-40 JPEG, sent unchanged by
     * submitCheckIn; empty until a picture is processed and cleared again when encoding fails.
     */
    static String imageBase64 = "";

    /**
     * Assigned only in onResume; the click handlers and submitCheckIn that use it run once the
     * screen has resumed.
     */
    PreferenceManager2 sessionManager;
    /**
     * userId, employeeName and cityName come from intent extras in initViews; supervisorName is
     * read from the "supervisor_name" extra inside submitCheckIn.
     */
    String userId;
    String supervisorName;
    String employeeName;
    String cityName;
    /**
     * Value of "service" in the check-out preferences, read in onResume; the exact string
     * "service" triggers the redirect to LoginScreen.
     */
    String service;

    /**
     * Camera whose takePicture, called from the capture button, delivers its bytes to
     * onPictureTaken.
     */
    private Camera camera;
    /**
     * Set true when a submission starts and back to false on every failure or idle path; while
     * true, the back button does nothing.
     */
    boolean checkingIn = false;

    Typeface nexaBoldFont;
    private SharedPreferences.Editor defaultEditor;

    @Override
    public void onBackPressed() {
        // Leaving is blocked mid-request so the delayed reply check does not run against a screen
        // the user abandoned; otherwise the user is asked to confirm.
        if (!checkingIn) {
            showExitDialog("Do you want to exit ?");
        }
    }

    /**
     * Returns a new, filtered bitmap; createBitmap sizes the result to the rotated bounds, so
     * rotating a 1000x750 image by -90 gives a 750x1000 one.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    /**
     * JPEG quality 40 of 100 keeps the Base64 string that goes into the request small, at the cost
     * of detail.
     */
    public static byte[] toJpegBytes(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }

    /**
     * Each failure case (a null result, a null bitmap, or an exception) ends in the same "Please
     * take picture again" toast when a context is present, and leaves the screen as it was.
     */
    public static void processCapturedPicture(PictureResult image) {
        try {
            if (image == null) {
                if (appContext != null)
                    Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
            } else {
                // toBitmap scales the picture to fit within 1000x1000 and delivers it later
                // through the callback, so the UI changes below happen asynchronously.
                image.toBitmap(1000, 1000, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(final Bitmap bitmap) {
                        if (bitmap == null) {
                            if (appContext != null) {
                                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The selfie button is hidden and disabled so only the check-in step
                            // remains.
                            takeSelfieButton.setVisibility(View.INVISIBLE);
                            takeSelfieButton.setEnabled(false);
                            capturedImage.setVisibility(View.INVISIBLE);

                            profileImage.setVisibility(View.VISIBLE);
                            // Glide needs a context, so without one the bitmap is set directly;
                            // otherwise Glide center-crops it to the view's measured size.
                            if (appContext == null)
                                profileImage.setImageBitmap(bitmap);
                            else {
                                // The measured size is the override target so the loaded drawable
                                // is cropped to exactly the circle view's dimensions.
                                final int width = profileImage.getMeasuredWidth();
                                final int height = profileImage.getMeasuredHeight();
                                RequestOptions options = new RequestOptions();
                                options.centerCrop();
                                options.override(width, height);
                                RequestBuilder<Drawable> requestBuilder = Glide.with(appContext)
                                        .load(bitmap);
                                requestBuilder.apply(options);
                                requestBuilder.into(profileImage);
                            }
                            // Leaves checkInButtonDup as the only visible way forward;
                            // checkInButton stays hidden.
                            takeAnotherButton.setVisibility(View.GONE);
                            checkInButton.setVisibility(View.INVISIBLE);
                            statusText.setText("Please check in to continue");
                            try {
                                // Clearing the string on failure means a picture from an earlier
                                // capture is not sent with this check-in.
                                imageBase64 = Base64.encodeToString(toJpegBytes(bitmap), Base64.NO_WRAP);
                            } catch (Exception e) {
                                e.printStackTrace();
                                imageBase64 = "";
                                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                            }
                            checkInButtonDup.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (appContext != null) {
                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * "Yes" finishes this activity and every activity of its affinity in the task, moves the task
     * to the back, and then starts CustomerScreen.
     */
    private void showExitDialog(String messageToShow) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Supervisor_CheckIn.this);
        alertDialogBuilder.setTitle("Alert:");
        alertDialogBuilder.setMessage(messageToShow);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        ActivityCompat.finishAffinity(Supervisor_CheckIn.this);
                        moveTaskToBack(true);
                        Intent intent = new Intent(Supervisor_CheckIn.this, CustomerScreen.class);
                        startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Used when no credentials are stored, so the submission uses the values from the launching
     * intent rather than preferences; the dialog cannot be cancelled, forcing a Yes or No choice.
     */
    private void showCheckInDialog(String messageToShow) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Supervisor_CheckIn.this);
        alertDialogBuilder.setTitle("Alert:");
        alertDialogBuilder.setMessage(messageToShow);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Buttons are disabled and checkingIn set before submitting so a second
                        // tap cannot send a duplicate request and back cannot exit mid-request.
                        checkInButton.setEnabled(false);
                        takeAnotherButton.setEnabled(false);
                        checkingIn = true;
                        progressView.startAnimation();
                        progressView.setVisibility(View.VISIBLE);
                        submitCheckIn(employeeName, userId, cityName, store, dateTime, false, requestQueue);
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        checkInButton.setEnabled(true);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Same flow as showCheckInDialog, but it submits the credentials just loaded from default
     * preferences and also disables checkInButtonDup.
     */
    private void showConfirmCheckInDialog(String messageToShow) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Supervisor_CheckIn.this);
        alertDialogBuilder.setTitle("Alert:");
        alertDialogBuilder.setMessage(messageToShow);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkInButton.setEnabled(false);
                        checkInButtonDup.setEnabled(false);
                        takeAnotherButton.setEnabled(false);
                        checkingIn = true;
                        progressView.startAnimation();
                        progressView.setVisibility(View.VISIBLE);
                        submitCheckIn(name, uId, city, storeName, dateTime, false, requestQueue);
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        checkInButton.setEnabled(true);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Shown when the reply is "OutOfRange"; "Yes" reloads the stored credentials and submits again
     * with bypassFlag true, "No" returns every control to the idle state.
     */
    private void showForceCheckInDialog(String messageToShow) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Supervisor_CheckIn.this);
        alertDialogBuilder.setTitle("Force CheckIn:");
        alertDialogBuilder.setMessage(messageToShow);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkingIn = true;
                        // Credentials are read again here rather than reused, so this path works
                        // even when the dialog was reached through the intent-based check-in.
                        name = defaultPrefs.getString("name", "N/A");
                        password = defaultPrefs.getString("password", "N/A");
                        uId = defaultPrefs.getString("uId", "N/A");
                        city = defaultPrefs.getString("city", "N/A");
                        storeName = defaultPrefs.getString("store", "N/A");
                        restockMsgTime = defaultPrefs.getString("RestockMsgTime", "N/A");
                        checkInButton.setEnabled(false);
                        takeAnotherButton.setEnabled(false);
                        progressView.startAnimation();
                        progressView.setVisibility(View.VISIBLE);
                        submitCheckIn(name, uId, city, storeName, dateTime, true, requestQueue);
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // checkingIn is still true from the rejected attempt and the progress view
                        // still spinning, so both are reset here.
                        checkingIn = false;
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        checkInButton.setEnabled(true);
                        checkInButtonDup.setEnabled(true);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Sends name and store to the service together with the location and picture; uId, city and
     * time are used only as extras for CustomerScreen on success. Only the force dialog passes
     * bypassFlag as true.
     */
    public void submitCheckIn(final String name, final String uId, final String city, final String store,
                              final String time, boolean bypassFlag, RequestQueue mRequestQueue) {

        Toast.makeText(Supervisor_CheckIn.this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();

        // Disabled at once so the button cannot start a second submission while this one is open.
        checkInButton.setEnabled(false);
        try {
            // Without a network nothing is sent and the screen goes straight back to idle.
            if (sessionManager.isNetworkAvailable()) {

                Log.d("Uid", "---" + uId + "---" + locationHelper.getLongitude() + "---" + locationHelper.getLatitude() + "----" + imageBase64);

                Bundle bundle = getIntent().getExtras();
                // When the extra is absent, supervisorName keeps whatever value it already had.
                if (bundle.getString("supervisor_name") != null) {
                    supervisorName = bundle.getString("supervisor_name");
                }

                try {
                    // Latitude and longitude are sent as strings taken from locationHelper at this
                    // moment.
                    checkInService.supervisorCheckIn(String.valueOf(locationHelper.getLatitude()), String.valueOf(locationHelper.getLongitude()), imageBase64, supervisorName, store, name, mRequestQueue);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Supervisor_CheckIn.this, "Something went wrong please try again!", Toast.LENGTH_SHORT).show();
                    progressView.stopAnimation();
                    checkingIn = false;
                    progressView.setVisibility(View.INVISIBLE);
                    checkInButton.setEnabled(true);
                    checkInButtonDup.setEnabled(true);
                }
                // The response is read after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    // The Handler was created on the main thread, so this runs on the UI thread
                    // and may update views and start activities.
                    public void run() {
                        // While no reply has arrived, it is read again after the same delay; a
                        // failed request sets an error reply, so this ends.
                        String response = checkInService.getSupervisorCheckinResponse();
                        if (response == null) {
                            new Handler().postDelayed(this, 10000);
                            return;
                        }
                        if (response != null) {
                            try {
                                // Two reply shapes count as success: JSON whose "state" equals
                                // "success" ignoring case, or the bare string "success". A bare
                                // reply such as "OutOfRange" is not JSON, so it first throws here
                                // and shows the error toast before the string checks below run.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("state") && jsonObject.getString("state").equalsIgnoreCase("success")) {
                                    Intent intentConfirm = new Intent(Supervisor_CheckIn.this, CustomerScreen.class);
                                    intentConfirm.putExtra("name", name);
                                    intentConfirm.putExtra("uId", uId);
                                    intentConfirm.putExtra("time", time);
                                    intentConfirm.putExtra("city", city);
                                    intentConfirm.putExtra("store", store);
                                    // Records now as RestockMsgTime and clears the "test" flag;
                                    // commit writes synchronously, before the next screen starts.
                                    defaultEditor.putString("RestockMsgTime", new Date().toString());
                                    defaultEditor.commit();
                                    testEditor.putBoolean("check", false);
                                    testEditor.commit();
                                    testEditor.apply();
                                    startActivity(intentConfirm);
                                    Toast.makeText(Supervisor_CheckIn.this, "You have sucesssfully Checked In!", Toast.LENGTH_SHORT).show();
                                    // finish closes this screen after CustomerScreen is started,
                                    // so back from there does not return here.
                                    finish();
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Supervisor_CheckIn.this, "Something went wrong please try again!", Toast.LENGTH_SHORT).show();
                            }
                            // The bare-string reply additionally stores the check-in time as
                            // "hh:mm a" (for example "02:05 PM"), the date as "dd-MMM-yyyy", and a
                            // MEDIUM US date-time in the session's time preferences.
                            if (response.equals("success")) {
                                Date currentTime = new Date();
                                System.out.println("Current time => " + currentTime);
                                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                                String currentDateTimeString = df.format(currentTime);
                                DateFormat date = new SimpleDateFormat("dd-MMM-yyyy");
                                String formattedDate = date.format(currentTime);
                                System.out.println("currentDateTimeString => " + currentDateTimeString);
                                System.out.println("formattedDate => " + formattedDate);
                                sessionManager.timeEditor.putString("time", currentDateTimeString);
                                sessionManager.timeEditor.putString("date", formattedDate);
                                // Same MEDIUM, US-locale format that initViews uses for dateTime.
                                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                                        DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
                                String sessionDateTime = dateFormat.format(new Date());
                                sessionManager.timeEditor.putString("dateTime", sessionDateTime);
                                sessionManager.timeEditor.commit();
                                sessionManager.timeEditor.apply();
                                Toast.makeText(Supervisor_CheckIn.this, "You have sucesssfully Checked In!", Toast.LENGTH_SHORT).show();
                                Intent intentConfirm = new Intent(Supervisor_CheckIn.this, CustomerScreen.class);
                                intentConfirm.putExtra("name", name);
                                intentConfirm.putExtra("uId", uId);
                                intentConfirm.putExtra("time", time);
                                intentConfirm.putExtra("city", city);
                                intentConfirm.putExtra("store", store);
                                defaultEditor.putString("RestockMsgTime", new Date().toString());
                                defaultEditor.commit();
                                testEditor.putBoolean("check", false);
                                testEditor.commit();
                                testEditor.apply();
                                startActivity(intentConfirm);
                                Toast.makeText(Supervisor_CheckIn.this, "You have sucesssfully Checked In!", Toast.LENGTH_SHORT).show();
                                finish();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                            } else if (response.equals("OutOfRange")) {
                                // checkingIn stays true and the spinner keeps running until the
                                // force dialog is answered.
                                showForceCheckInDialog("CheckIn Allowed Only Between 11AM - 11PM");
                            } else {
                                // Any other reply returns the screen to idle so the user can tap
                                // check-in again; no message is shown for it.
                                progressView.stopAnimation();
                                checkingIn = false;
                                progressView.setVisibility(View.INVISIBLE);
                                checkInButton.setEnabled(true);
                                checkInButtonDup.setEnabled(true);
                            }
                        } else {
                            // A null reply is reported as a connection problem and the screen is
                            // reset.
                            Toast.makeText(Supervisor_CheckIn.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            progressView.stopAnimation();
                            checkingIn = false;
                            progressView.setVisibility(View.INVISIBLE);
                            checkInButton.setEnabled(true);
                            checkInButtonDup.setEnabled(true);
                        }
                    }
                }, 10000);

            } else {
                Toast.makeText(Supervisor_CheckIn.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                checkInButtonDup.setEnabled(true);
                progressView.setVisibility(View.INVISIBLE);
                checkingIn = false;
                checkInButton.setEnabled(true);
            }

        } catch (Exception e) {
            // Any exception in the setup above, before the delayed check is posted, is reported as
            // a connection problem and the screen returns to idle.
            e.printStackTrace();
            Toast.makeText(Supervisor_CheckIn.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            checkingIn = false;
            checkInButtonDup.setEnabled(true);
            checkInButton.setEnabled(true);
        }
    }

    /**
     * Must run after setContentView, since it looks up every view; it also sets the static context
     * and prefs editors that later code and processCapturedPicture rely on.
     */
    public void initViews() {
        // Stores this activity in ProductCatalog's static currentActivity field.
        ProductCatalog.currentActivity = Supervisor_CheckIn.this;
        appContext = this;

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(Supervisor_CheckIn.this);
        defaultEditor = defaultPrefs.edit();
        testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
        testEditor = testPrefs.edit();

        camPreview = (FrameLayout) findViewById(R.id.camPreview);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        // Captured once when the screen opens, so every submission passes this same moment as the
        // "time" extra, not the moment of the tap.
        dateTime = dateFormat.format(new Date());
        // One Volley queue per screen, handed to every check-in request.
        requestQueue = Volley.newRequestQueue(Supervisor_CheckIn.this);
        locationHelper = new LocationHelper(Supervisor_CheckIn.this);
        checkInService = new ServerApi();

        Intent intent = getIntent();
        // Values for the intent-based check-in path used when no credentials are stored.
        employeeName = intent.getStringExtra("name");
        userId = intent.getStringExtra("uId");
        cityName = intent.getStringExtra("city");
        store = intent.getStringExtra("store");
        intent.getStringExtra("RestockMsgTime");

        nexaFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        nexaBoldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        headerText = (TextView) findViewById(R.id.textHeader);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        statusText = (TextView) findViewById(R.id.txtCheckIn);
        statusText.setText("Please take a selfie");
        checkInButton = (Button) findViewById(R.id.checkInBtn);

        takeSelfieButton = (Button) findViewById(R.id.takeSelfie);

        checkInButtonDup = (Button) findViewById(R.id.checkInBtnDup);
        takeAnotherButton = (Button) findViewById(R.id.takeAnOther);
        cameraLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        captureButton = (Button) findViewById(R.id.capture);
        capturedImage = (ImageView) findViewById(R.id.image2);

        // bringToFront moves a view to the end of its parent's child list, so views raised later
        // draw above earlier ones; profileImage and checkInButtonDup are raised after all the
        // rest.
        toolbar.bringToFront();
        headerImage.bringToFront();
        headerText.bringToFront();
        statusText.bringToFront();
        checkInButton.bringToFront();
        progressView.bringToFront();
        cameraLayout.bringToFront();
        captureButton.bringToFront();
        capturedImage.bringToFront();
        takeSelfieButton.bringToFront();

        // Starting state: only the selfie button and the "Please take a selfie" text are visible;
        // the camera views, profile image and both check-in buttons are hidden.
        progressView.setVisibility(View.INVISIBLE);
        captureButton.setVisibility(View.INVISIBLE);
        cameraLayout.setVisibility(View.INVISIBLE);
        takeAnotherButton.setVisibility(View.INVISIBLE);
        profileImage.bringToFront();
        checkInButtonDup.bringToFront();
        checkInButtonDup.setVisibility(View.INVISIBLE);
        checkInButton.setVisibility(View.INVISIBLE);
        profileImage.setVisibility(View.INVISIBLE);
        captureButton.setTypeface(nexaBoldFont);
        headerText.setTypeface(nexaBoldFont);
        statusText.setTypeface(nexaFont);
        checkInButton.setTypeface(nexaBoldFont);

        takeAnotherButton.setTypeface(nexaBoldFont);
        checkInButtonDup.setTypeface(nexaBoldFont);
        takeSelfieButton.setVisibility(View.VISIBLE);
        takeSelfieButton.setTypeface(nexaBoldFont);
        new TapalDatabaseHelper(Supervisor_CheckIn.this);
        takeAnotherButton.setEnabled(false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up views in it.
        setContentView(R.layout.activity_supervisor__check_in);
        initViews();

        takeAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        takeSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the permission check passes; it returns false while
                // permissions are missing.
                if (sessionManager.checkAndRequestPermissions(Supervisor_CheckIn.this)) {
                    try {
                        // Disabled against double taps; it is enabled again 1500 ms after
                        // CameraActivity starts, or at once when the device has no front camera or
                        // an error occurs.
                        takeSelfieButton.setEnabled(false);
                        if (CameraUtils.hasCameraFacing(Supervisor_CheckIn.this,
                                Facing.FRONT)) {
                            Intent intent = new Intent(Supervisor_CheckIn.this, CameraActivity.class);
                            // The "from" extra names this screen for CameraActivity.
                            intent.putExtra("from", "Supervisor_CheckIn");
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        takeSelfieButton.setEnabled(true);
                                    }
                                }, 1500);
                            } catch (Exception e) {
                                e.printStackTrace();
                                takeSelfieButton.setEnabled(true);
                            }
                        } else {
                            takeSelfieButton.setEnabled(true);
                            Toast.makeText(Supervisor_CheckIn.this, "Please check your device", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        takeSelfieButton.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picture arrives later in onPictureTaken, while the screen switches to the
                // check-in state immediately here.
                Supervisor_CheckIn.this.camera.takePicture(null, null, Supervisor_CheckIn.this);
                profileImage.setVisibility(View.VISIBLE);
                camPreview.setVisibility(View.INVISIBLE);
                cameraLayout.setVisibility(View.INVISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                checkInButton.setVisibility(View.INVISIBLE);
                takeAnotherButton.setVisibility(View.GONE);
                checkInButton.setVisibility(View.INVISIBLE);
                statusText.setText("Please check in to continue");
                checkInButtonDup.setVisibility(View.VISIBLE);
            }
        });

        checkInButtonDup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A check-in needs a location fix; without one a new location request is made and
                // the user must tap again.
                Log.d("Location", "---" + locationHelper.getLocation());
                if (locationHelper.getLocation() != null) {
                    name = defaultPrefs.getString("name", "N/A");
                    password = defaultPrefs.getString("password", "N/A");
                    uId = defaultPrefs.getString("uId", "N/A");
                    city = defaultPrefs.getString("city", "N/A");
                    storeName = defaultPrefs.getString("store", "N/A");
                    restockMsgTime = defaultPrefs.getString("RestockMsgTime", "N/A");
                    Log.d("Test" + name + "---", uId + "---" + city + "---" + storeName);
                    // "N/A" is the default for a missing key, so a missing stored name or password
                    // selects the dialog that uses the intent's values.
                    if (name.equals("N/A") || password.equals("N/A")) {
                        showCheckInDialog("Do you want to checkin ?");
                    } else {
                        showConfirmCheckInDialog("Do you want to checkin ?");
                    }
                    checkInButton.setEnabled(false);
                } else {
                    progressView.stopAnimation();
                    progressView.setVisibility(View.INVISIBLE);
                    locationHelper.requestLocation();
                }
                // Runs after either branch, so checkInButton ends enabled whichever path was
                // taken.
                checkInButton.setEnabled(true);
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Writes the raw JPEG to Pictures/Tapal/tapal.jpg, replacing the previous file, then decodes
     * it, rotates it by -90 degrees, shows it and stores its Base64 string.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        File pictureFileDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                "Tapal");

        // Starts true so an existing directory counts as usable; only when it is missing does the
        // mkdirs result decide.
        boolean isDirectoryCreated = true;

        if (!pictureFileDir.exists()) {
            isDirectoryCreated = pictureFileDir.mkdirs();
        }

        if (isDirectoryCreated) {

            String filename = pictureFileDir.getPath() +
                    File.separator + "tapal.jpg";
            File pictureFile = new File(filename);

            try {
                FileOutputStream fos = new FileOutputStream(
                        pictureFile);
                fos.write(data);
                fos.close();

                Bitmap camBitmap = BitmapFactory
                        .decodeByteArray(data, 0,
                                data.length);

                // The picture is shown rotated, and the same -90 rotation is applied again to
                // build capturedBitmap for encoding.
                profileImage.setImageBitmap(rotateBitmap(camBitmap, -90));
                capturedBitmap = rotateBitmap(camBitmap, -90);
                imageBase64 = Base64.encodeToString(toJpegBytes(capturedBitmap), Base64.NO_WRAP);
            } catch (Exception error) {
                Log.d(TAG, "File not saved: "
                        + error.getMessage());
                Toast.makeText(this, "Can't save image.", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d(TAG,
                    "Can't create directory to save image");
            Toast.makeText(this, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Login", "Permission callback called-------");
        switch (requestCode) {
            // Only request code 1 is handled; any other code is ignored.
            case 1: {

                // Every permission starts as PackageManager.PERMISSION_GRANTED. So a
                // permission left out of this particular result counts as granted, and only an
                // explicit denial fails the check below.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // permissions[i] pairs with grantResults[i]; an empty grantResults, as when
                    // the request is interrupted, skips the whole check.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // All five permissions must be granted; if any is missing or denied, the code
                    // below asks again.
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Login", "sms & location services permission granted");

                    } else {
                        Log.d("Login", "Some permissions are not granted ask again ");

                        // permission is denied, so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Supervisor_CheckIn.this, Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(Supervisor_CheckIn.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(Supervisor_CheckIn.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(Supervisor_CheckIn.this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(Supervisor_CheckIn.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                            sessionManager.showAlertDialog("Please enable required Permission for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The positive button starts the same permission
                                            // request again, which returns to this callback.
                                            sessionManager.checkAndRequestPermissions(Supervisor_CheckIn.this);
                                            break;
                                    }
                                }
                            }, Supervisor_CheckIn.this);
                        }
                        // permission is denied and never ask again is checked
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // sessionManager is set here, on every resume, before anything below or any click handler
        // uses it.
        sessionManager = PreferenceManager2.getInstance(Supervisor_CheckIn.this);
        service = sessionManager.checkOutPrefs.getString("service", "N/A");
        // A stored "service" value sends the user to LoginScreen with NEW_TASK and CLEAR_TOP, then
        // closes this task's activities.
        if (service.equals("service")) {

            Intent i = new Intent(Supervisor_CheckIn.this, LoginScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Clearing the check-out preferences removes the "service" flag, so the next resume
            // does not redirect again.
            sessionManager.checkOutEditor.clear();
            sessionManager.checkOutEditor.commit();
            sessionManager.checkOutEditor.apply();
            finish();
            finishAffinity();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
