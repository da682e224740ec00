/*
 * Runs the store check-in screen: the user opens a map dialog centred on their last known
 * position, takes a front-camera selfie, and then confirms a check-in that is sent with the GPS
 * position, the selfie as Base64 JPEG and an optional OTP. Camera, storage and location
 * permissions are requested up front, and a full grant reopens the map step; each step also checks
 * network, Play services and high-accuracy location mode before going on. The selfie arrives
 * through the static captureAndEncodeSelfie, which reaches the views and selfieBase64 through
 * static fields that initViews fills, so initViews must run before any picture result is
 * delivered. submitCheckIn then polls ServerApi for the reply every ten seconds. On success it
 * records the time, schedules the repeating checkout alarm, starts the location tracking service
 * and opens the next screen chosen by module flags, while an out-of-range reply leads to the OTP
 * dialog.
 */
package com.selletix.tapalinterceptionapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import com.selletix.tapalinterceptionapp.Helper.CheckoutReceiver;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the legacy Camera.PictureCallback for onPictureTaken, and OnMapReadyCallback so that
 * the MapView inside the map dialog hands its GoogleMap to onMapReady.
 */
public class CheckInScreen extends AppCompatActivity implements Camera.PictureCallback, OnMapReadyCallback {
    /**
     * These buttons, the preview and profile images and the texts are static so the static
     * captureAndEncodeSelfie can change them without an instance; initViews assigns them, so they
     * point at the views of the most recently initialised screen.
     */
    static Button retakeButton, selfieButton, checkInButton, checkInDupButton, mapButton;
    ImageView headerImage;
    static ImageView previewImage;
    private static CircleImageView profileImage;
    static TextView headerText, checkInMessage;
    /**
     * Two sets of identity values are kept. loginName, loginUserId, city and store come from the
     * launching intent and feed showCheckInDialog; userName, userId, cityName, storeName and
     * password are read from default shared preferences before the confirm and OTP dialogs submit.
     */
    String checkInTime, userName, loginName, loginUserId, storeName, userId, cityName, city, store, password, otpValue;
    RelativeLayout toolbar, cameraLayout;
    RequestQueue requestManager;
    /**
     * Read once in initViews; only a case-insensitive "true" makes the check-in click run
     * checkStoreRange.
     */
    String geoFencingEnabled;
    LocationHelper gpsTracker;
    /**
     * Base64 (NO_WRAP, so no line breaks) of the JPEG selfie, sent as the picture in
     * submitCheckIn; it is empty until a picture has been encoded and is reset to empty if
     * encoding fails.
     */
    static String selfieBase64 = "";
    private SharedPreferences sharedPrefs, testPrefs;
    private SharedPreferences.Editor sharedPrefsEditor, testPrefsEditor;
    /**
     * Set when a submit starts; onBackPressed ignores the back key while it is true, and the reply
     * handler clears it for every outcome that is not "success".
     */
    boolean checkInInProgress = false;
    private FrameLayout cameraPreview;
    /**
     * Set to this activity in initViews so static code can show toasts and load images with Glide;
     * the static method checks it for null before each toast.
     */
    static Context appContext;
    ServerApi apiHelper;
    String storeLocation, defaultDistance, allowedDistance, restockMsgTime, serviceName;
    Button captureButton;
    /**
     * Built fresh by each openMapAndLocate call, shown only once requestCurrentLocation finds a
     * last location, and dismissed by its Done button or by onPause.
     */
    Dialog mapDialog = null;
    Bitmap capturedBitmap;
    private FusedLocationProviderClient locationClient;
    /**
     * Null until onMapReady runs; enableMyLocation returns early while it is null.
     */
    private GoogleMap googleMap;
    private LatLng selectedLatLng = new LatLng(-33.8523341, 151.2106085);
    /**
     * Cleared at the start of every permission result and set only when fine location is granted,
     * either by requestFineLocationPermission or by a code-1 result; requestCurrentLocation does
     * nothing while it is false.
     */
    private boolean hasLocationPermission;
    private Location lastLocation;

    PreferenceManager2 appSession;

    Typeface regularFont;
    Typeface boldFont;

    CircularProgressView progressView;

    /**
     * True when the isTablet resource is false; such devices are locked to portrait and, after a
     * check-in, go to ResAddItemScreenMob instead of ResAddItemScreen.
     */
    boolean isPhoneLayout = false;

    /**
     * Compares the device fix with the stored store position and sets outOfRange when the device
     * is too far. The caller resets outOfRange to false first, so leaving without setting it means
     * in range or not checked. storeLocation is a "lat,lng" string and distances are metres,
     * because distanceBetween uses Location.distanceTo. Example: an allowed distance of 150 and a
     * fix 200 m from the store fails 150 >= 200, so outOfRange becomes true, with no toast from
     * that branch.
     */
    private void checkStoreRange() {
        String msg = "";
        if (gpsTracker.getLocation() != null) {
            // Missing values read as "0", so with no stored store position the "not valid" branch
            // at the end applies.
            storeLocation = appSession.storeLocationPrefs.getString("storeLocation", "0");
            defaultDistance = appSession.defaultDistancePrefs.getString("default_distance", "0");
            allowedDistance = appSession.storeDistancePrefs.getString("store_allowed_distance", "0");
            double defaultDis = Double.valueOf(defaultDistance);
            double allowedDis = Double.valueOf(allowedDistance);
            // A positive per-store limit takes precedence. A limit of 0 falls back to the default
            // distance below, and a negative limit or a store position of "0" only shows the
            // invalid-location toast without marking the user out of range.
            if (allowedDis > 0 && !storeLocation.equals("0")) {
                // Index 0 of the split is the latitude and index 1 the longitude.
                String[] latLong = storeLocation.split(",");
                String latitude = latLong[0];
                String longitude = latLong[1];
                Double storeDistance = distanceBetween(Double.valueOf(latitude), Double.valueOf(longitude), gpsTracker.getLatitude(), gpsTracker.getLongitude());
                DecimalFormat precision = new DecimalFormat("#.#");
                precision.format(storeDistance);
                if (storeDistance >= 0 && allowedDis >= storeDistance) {

                } else {
                    outOfRange = true;
                }
            } else if (allowedDis == 0 && !storeLocation.equals("0")) {
                String[] latLong = storeLocation.split(",");
                String latitude = latLong[0];
                String longitude = latLong[1];
                Double storeDistance = distanceBetween(Double.valueOf(latitude), Double.valueOf(longitude), gpsTracker.getLatitude(), gpsTracker.getLongitude());
                DecimalFormat precision = new DecimalFormat("#.#");
                precision.format(storeDistance);
                if (storeDistance >= 0 && defaultDis >= storeDistance) {

                } else {
                    msg = "You are standing out of range from Store.";
                    Toast.makeText(CheckInScreen.this, msg, Toast.LENGTH_SHORT).show();
                    outOfRange = true;
                }
            } else {
                msg = "Store Location is not valid .";
                Toast.makeText(CheckInScreen.this, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            msg = "Please Enable Your Device Gps ";
            Toast.makeText(CheckInScreen.this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns a new bitmap drawn through a rotation matrix. A quarter turn swaps width and height,
     * so a 400x300 source rotated by -90 gives a 300x400 result; the final true asks for filtering
     * while the matrix is applied.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Ten permissions are read, but only camera, both storage permissions and both location
     * permissions decide the result and are requested when missing.
     */
    private boolean checkAllPermissions() {

        int cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fineLocationResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int readContactsResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.READ_CONTACTS);
        int writeContactsResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.WRITE_CONTACTS);
        int networkStateResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.ACCESS_NETWORK_STATE);
        int internetResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.INTERNET);
        int wifiStateResult = ContextCompat.checkSelfPermission(CheckInScreen.this, Manifest.permission.ACCESS_WIFI_STATE);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (cameraResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (writeResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (fineLocationResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (coarseLocationResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // The request is asynchronous, so false means "not yet" to callers; code 4 routes the
        // answer to case 4 of onRequestPermissionsResult, which reopens the map step once all five
        // are granted.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(CheckInScreen.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 4);
            return false;
        }

        return true;
    }

    /**
     * Builds two Location objects only to use Location.distanceTo, which gives the distance in
     * metres as a float that is widened to double here.
     */
    private double distanceBetween(double lat1, double lng1, double lat2, double lng2) {


        Location point1 = new Location("point A");
        point1.setLatitude(lat1);
        point1.setLongitude(lng1);
        Location point2 = new Location("point B");
        point2.setLatitude(lat2);
        point2.setLongitude(lng2);
        return point1.distanceTo(point2);
    }

    /**
     * Compresses at JPEG quality 40 into memory; these bytes are what gets Base64 encoded for
     * upload.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }

    /**
     * Set by the check-in click and by checkStoreRange; when true, a stored user gets the OTP
     * dialog for a forced check-in instead of the normal confirmation.
     */
    boolean outOfRange;

    /*onPictureTaken*/
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Legacy camera callback. The raw JPEG bytes are written to contoso.jpg in a folder under
        // the public Pictures directory, replacing the previous file each time, then decoded,
        // turned by -90 degrees for the round profile image and encoded into selfieBase64.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Contoso");

        // mkdirs is tried only when the folder is missing; if it cannot be created, nothing is
        // saved or encoded and selfieBase64 keeps its earlier value.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
            Log.d("CheckInScreen", "Can't create directory to save image");
            Toast.makeText(this, "Can't make path to save pic.", Toast.LENGTH_LONG).show();
            return;
        }

        String path = pictureFileDir.getPath() + File.separator + "contoso.jpg";
        File pictureFile = new File(path);

        // A failure while writing or decoding is only logged and toasted, and selfieBase64 is left
        // as it was.
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            profileImage.setImageBitmap(rotateBitmap(bm, -90));
            capturedBitmap = rotateBitmap(bm, -90);
            selfieBase64 = Base64.encodeToString(bitmapToJpegBytes(capturedBitmap), Base64.NO_WRAP);
        } catch (Exception error) {
            Log.d("CheckInScreen", "File not saved: " + error.getMessage());
            Toast.makeText(this, "Can't save image.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Static entry point for a CameraView PictureResult. It touches only static fields, so
     * initViews must already have assigned the views and appContext. A null result or null bitmap
     * only asks the user to try again. Otherwise the bitmap becomes both the displayed selfie and
     * the selfieBase64 payload, and the screen moves from the selfie step to the check-in step.
     */
    public static void captureAndEncodeSelfie(PictureResult result) {
        try {
            if (result == null) {
                if (appContext != null) {
                    Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // toBitmap decodes asynchronously with both sides capped at 1000 pixels. The rest of
            // the work therefore runs later in onBitmapReady, and exceptions thrown there are not
            // caught by the surrounding try.
            result.toBitmap(1000, 1000, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {

                    if (bitmap == null) {
                        if (appContext != null) {
                            Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // The selfie button and the placeholder preview are hidden and disabled, and
                    // the profile image is shown in their place.
                    selfieButton.setVisibility(View.INVISIBLE);
                    selfieButton.setEnabled(false);
                    previewImage.setVisibility(View.INVISIBLE);
                    profileImage.setVisibility(View.VISIBLE);

                    // Without a context Glide cannot be used, so the bitmap is set directly;
                    // otherwise Glide centre-crops it to the profile image's measured size.
                    if (appContext == null) {
                        profileImage.setImageBitmap(bitmap);
                    } else {
                        int width = profileImage.getMeasuredWidth();
                        int height = profileImage.getMeasuredHeight();

                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.centerCrop();
                        requestOptions.override(width, height);

                        RequestBuilder<Drawable> requestBuilder = Glide.with(appContext)
                                .load(bitmap);
                        requestBuilder.apply(requestOptions);

                        requestBuilder.into(profileImage);
                    }

                    // checkInButton stays hidden; checkInDupButton, made visible below, is the
                    // button that starts the check-in.
                    retakeButton.setVisibility(View.GONE);
                    checkInButton.setVisibility(View.INVISIBLE);
                    checkInMessage.setText("Please check in to continue");

                    // If encoding fails, selfieBase64 is left empty, and an empty value is what a
                    // later submitCheckIn would send.
                    try {
                        selfieBase64 = Base64.encodeToString(bitmapToJpegBytes(bitmap), Base64.NO_WRAP);
                    } catch (Exception error) {
                        error.printStackTrace();
                        selfieBase64 = "";
                        Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
                    }
                    // The map button is hidden once a selfie exists, so the map step cannot be
                    // reopened from this screen.
                    mapButton.setVisibility(View.INVISIBLE);
                    checkInDupButton.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception error) {
            error.printStackTrace();
            if (appContext != null) {
                Toast.makeText(appContext, "Please take picture again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Yes finishes this activity and every activity below it with the same affinity, then moves
     * the task to the back; No only closes the dialog.
     */
    private void showExitDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInScreen.this);

        builder.setTitle("Alert:");
        builder.setMessage(title);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CheckInScreen.this.finish();
                ActivityCompat.finishAffinity(CheckInScreen.this);
                CheckInScreen.this.moveTaskToBack(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Used when the stored name or password is missing. It submits with the identity from the
     * launching intent as a normal, not forced, check-in with OTP "0". The dialog cannot be
     * cancelled, so one of its two buttons always decides whether the buttons stay locked or are
     * released.
     */
    private void showCheckInDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInScreen.this);

        builder.setTitle("Alert:");
        builder.setMessage(title);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkInButton.setEnabled(false);
                retakeButton.setEnabled(false);
                checkInInProgress = true;
                progressView.startAnimation();
                progressView.setVisibility(View.VISIBLE);
                submitCheckIn(loginName, loginUserId, city, store, checkInTime, false, "0", requestManager);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                checkInButton.setEnabled(true);
                checkInDupButton.setEnabled(true);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Normal confirmation for a stored user: Yes submits with the values the click handler has
     * just read from preferences, not forced and with OTP "0". An exception while building the
     * dialog is reported through pushError with the stored name and id.
     */
    private void showCheckInConfirmDialog(String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckInScreen.this);

            builder.setTitle("Alert:");
            builder.setMessage(title);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkInDupButton.setEnabled(false);
                    retakeButton.setEnabled(false);
                    checkInInProgress = true;
                    progressView.startAnimation();
                    progressView.setVisibility(View.VISIBLE);
                    submitCheckIn(userName, userId, cityName, storeName, checkInTime, false, "0", requestManager);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    checkInDupButton.setEnabled(true);
                }
            });

            builder.setCancelable(false);
            builder.show();
        } catch (Exception error) {
            error.printStackTrace();
            userName = sharedPrefs.getString("name", "N/A");
            password = sharedPrefs.getString("password", "N/A");
            userId = sharedPrefs.getString("uId", "N/A");
            apiHelper.pushError(Log.getStackTraceString(error), userId, userName, requestManager);
        }
    }

    /**
     * Asks for an OTP for a forced check-in. It opens both when the local geofence check failed
     * and when the server replied "OutOfRange"; the customlayout_otp layout supplies the message
     * text and the input field.
     */
    private void showOtpDialog(String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckInScreen.this);

            builder.setTitle("Force CheckIn:");

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.customlayout_otp, null);
            builder.setView(dialogLayout);

            TextView message = (TextView) dialogLayout.findViewById(R.id.text);
            message.setText(title);
            message.setTypeface(regularFont);

            final EditText otpText = (EditText) dialogLayout.findViewById(R.id.opt_pass);
            otpText.setTypeface(regularFont);

            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Any non-empty entry is accepted. The identity is read again from preferences
                    // right before submitting, and the request goes out with isForceCheckIn true
                    // and the typed OTP.
                    otpValue = otpText.getText().toString();
                    if (otpValue.length() >= 1) {
                        checkInInProgress = true;
                        userName = sharedPrefs.getString("name", "N/A");
                        password = sharedPrefs.getString("password", "N/A");
                        userId = sharedPrefs.getString("uId", "N/A");
                        cityName = sharedPrefs.getString("city", "N/A");
                        storeName = sharedPrefs.getString("store", "N/A");
                        restockMsgTime = sharedPrefs.getString("RestockMsgTime", "N/A");
                        checkInButton.setEnabled(false);
                        retakeButton.setEnabled(false);
                        progressView.startAnimation();
                        progressView.setVisibility(View.VISIBLE);
                        submitCheckIn(userName, userId, cityName, storeName, checkInTime, true, otpValue, requestManager);
                    } else {
                        Toast.makeText(CheckInScreen.this, "Please Enter otp First", Toast.LENGTH_SHORT).show();
                        checkInDupButton.setEnabled(true);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    checkInDupButton.setEnabled(true);
                }
            });

            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception error) {
            error.printStackTrace();
            userName = sharedPrefs.getString("name", "N/A");
            userId = sharedPrefs.getString("uId", "N/A");
            apiHelper.pushError(Log.getStackTraceString(error), userId, userName, requestManager);
        }
    }


    /**
     * Uses the AppCompat dialog and cannot be dismissed by back or an outside touch, so the given
     * OK callback is the only way out.
     */
    private void showOkDialog(String message, DialogInterface.OnClickListener callback) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        dialog.setPositiveButton("OK", callback);

        androidx.appcompat.app.AlertDialog dialogObject = dialog.create();
        dialogObject.show();
    }

    /**
     * Gate for the map step, where each check stops the flow. Play services must be usable; the
     * Maps app must be installed, or else its store page opens and this screen finishes; the
     * network must be up; and location must be on, or else the settings resolution is requested.
     * Only then is the dialog built and the map requested asynchronously. The dialog itself is
     * shown later by requestCurrentLocation once a location is known.
     */
    private void openMapAndLocate() {
        try {
            if (isGooglePlayAvailable(CheckInScreen.this)) {
                if (isMapsAppInstalled()) {
                    if (!appSession.isNetworkAvailable()) {
                        Toast.makeText(CheckInScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        return;
                    }

                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation();

                    if (!isLocationEnabled(CheckInScreen.this)) {
                        Toast.makeText(CheckInScreen.this, "Please enable location services.", Toast.LENGTH_SHORT).show();
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        requestLocationSettings();
                    } else {
                        try {

                            // The selfie button is blocked and the spinner kept for 5 seconds
                            // while the map loads; the timer releases the button whatever the map
                            // outcome.
                            selfieButton.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selfieButton.setEnabled(true);
                                    progressView.setVisibility(View.INVISIBLE);
                                    progressView.stopAnimation();
                                }
                            }, 5000);
                            Toast.makeText(CheckInScreen.this, "Please wait", Toast.LENGTH_SHORT).show();
                            progressView.startAnimation();
                            mapButton.setEnabled(false);
                            mapDialog = new Dialog(CheckInScreen.this);
                            mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            mapDialog.setContentView(R.layout.dialogmap);
                            mapDialog.setCancelable(false);

                            // The dialog is shown without the usual dimmed backdrop and on a white
                            // background.
                            mapDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            mapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                            Button mapDoneButton = (Button) mapDialog.findViewById(R.id.btnMapDone);
                            mapDoneButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mapDialog.dismiss();
                                }
                            });

                            // The fused location client is kept in a field because
                            // requestCurrentLocation uses it after onMapReady.
                            locationClient = LocationServices.getFusedLocationProviderClient(CheckInScreen.this);

                            MapView mapView = (MapView) mapDialog.findViewById(R.id.mapView);

                            MapsInitializer.initialize(CheckInScreen.this);

                            // Gets the MapView from the XML layout and creates it
                            final MapView mMapView = (MapView) mapDialog.findViewById(R.id.mapView);
                            // A MapView outside a fragment needs its lifecycle forwarded by hand.
                            // onCreate and onResume are called here so the map renders inside the
                            // dialog, and getMapAsync then calls onMapReady on this activity.
                            mMapView.onCreate(mapDialog.onSaveInstanceState());
                            mMapView.onResume();

                            // Gets to GoogleMap from the MapView and does initialization stuff
                            mMapView.getMapAsync(CheckInScreen.this);

                        } catch (Exception error) {
                            error.printStackTrace();
                            // If building the map fails, the buttons are released and the user is
                            // sent to the Maps app's store page, which finishes this screen; a
                            // failure there is only logged.
                            mapButton.setEnabled(true);
                            selfieButton.setEnabled(true);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.apps.maps")));
                                finish();
                            } catch (Exception error1) {
                                error1.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The market: link needs a store app. If it cannot be opened, the web address
                    // of the same page is tried, and this screen then stays open.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.maps")));
                        finish();
                    } catch (Exception error1) {
                        error1.printStackTrace();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                        } catch (Exception error2) {
                            error2.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            // On any unexpected error the store page is offered only when Play services are
            // available, again finishing this screen.
            try {
                if (isGooglePlayAvailable(CheckInScreen.this)) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.apps.maps")));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*Enabling location on map*/
    private void enableMyLocation() {
        // Does nothing until the map instance has been delivered to googleMap.
        if (googleMap == null) {
            return;
        }
        try {
            // With permission, the my-location layer and its button are turned on. Without it they
            // are turned off, the stored fix is dropped and a fine-location request with code 1
            // starts; its result calls back into this method.
            if (hasLocationPermission) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                lastLocation = null;
                requestFineLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /*checkin Submit*/
    public void submitCheckIn(final String name, final String userId, final String city, final String store, final String time, final boolean isForceCheckIn, final String otp, final RequestQueue requestQueue) {
        // Sends the check-in through ServerApi and then polls for the reply instead of taking a
        // callback: 10 seconds after sending, and every 10 seconds while getCheckinResponse
        // returns null, the runnable checks the stored reply. There is no retry limit. name, city
        // and time are only forwarded to the next screen; the request itself uses userId, the
        // current gpsTracker coordinates, store, selfieBase64, the force flag as "true" or
        // "false", and the OTP.
        Toast.makeText(CheckInScreen.this, "Please wait while your request is processing....", Toast.LENGTH_LONG).show();
        try {
            if (appSession.isNetworkAvailable()) {
                // The coordinates are read from gpsTracker at send time, so the fix refreshed by
                // the selfie button is the one reported.
                apiHelper.checkIn(userId, String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()), store, selfieBase64, String.valueOf(isForceCheckIn), otp, requestQueue);
                // Each poll is posted on a new Handler bound to the calling thread's looper;
                // submitCheckIn runs from dialog clicks on the main thread, so the reply handling
                // can touch views directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String response = apiHelper.getCheckinResponse();
                        // No reply yet: look again after the same wait
                        if (response == null) {
                            new Handler().postDelayed(this, 10000);
                            return;
                        }
                        if (response != null) {
                            // Only the exact string "success" counts. The time is saved as "hh:mm
                            // a" (for example 03:45 PM), the date as "dd-MMM-yyyy", and a US
                            // medium date-time under "dateTime", all through timeEditor.
                            if (response.equals("success")) {

                                Date currentTime = new Date();
                                System.out.println("Current time => " + currentTime);

                                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");

                                String formattedTime = df.format(currentTime);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                                String formattedDate = dateFormat.format(currentTime);

                                System.out.println("currentDateTimeString => " + formattedTime);
                                System.out.println("formattedDate => " + formattedDate);

                                appSession.timeEditor.putString("time", formattedTime);
                                appSession.timeEditor.putString("date", formattedDate);


                                String currentTimeRevised = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
                                appSession.timeEditor.putString("dateTime", currentTimeRevised);
                                appSession.timeEditor.commit();
                                appSession.timeEditor.apply();


                                // After the time is saved, the half-hourly checkout alarm is
                                // scheduled again and the location tracking service is started
                                // unless it already runs; a failure while starting the service is
                                // only logged and does not stop navigation.
                                scheduleCheckoutAlarm();

                                try {
                                    if (isServiceRunning(LocationTrackingService.class)) {
                                        Log.d("Location Service", "Already Running in background ");
                                    } else {
                                        Intent intent = new Intent(CheckInScreen.this, LocationTrackingService.class);
                                        startService(intent);
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();

                                }


                                // A missing BASurveyQuestionnaire flag reads as "false", which
                                // picks the product or competitor screens; "true" opens the
                                // questionnaire; any other value opens no screen.
                                String isBASurveyQuestionnaireEnabled = appSession.modulePrefs.getString("BASurveyQuestionnaire", "false");
                                if (isBASurveyQuestionnaireEnabled.equalsIgnoreCase("false")) {

                                    String productPriceScreenEnabled = appSession.modulePrefs.getString("ProductPriceWithRangeScreen", "false");
                                    String competitorScreenEnabled = appSession.modulePrefs.getString("CompetitorPriceScreen", "false");
                                    Intent intent;
                                    // Routing by the two module flags, compared without case: both
                                    // "false" opens the item screen for phone or tablet; both
                                    // "true", or only the product flag "true", opens
                                    // ProductPriceWithRangeScreen; only the competitor flag "true"
                                    // opens CompetitorPriceScreen. Any other mix, such as "false"
                                    // with "yes", also ends at ProductPriceWithRangeScreen.
                                    if (productPriceScreenEnabled.equalsIgnoreCase("false") && competitorScreenEnabled.equalsIgnoreCase("false")) {
                                        if (isPhoneLayout) {
                                            intent = new Intent(CheckInScreen.this, ResAddItemScreenMob.class);
                                        } else {
                                            intent = new Intent(CheckInScreen.this, ResAddItemScreen.class);
                                        }
                                    } else {
                                        if (productPriceScreenEnabled.equalsIgnoreCase("true") && competitorScreenEnabled.equalsIgnoreCase("true")) {
                                            intent = new Intent(CheckInScreen.this, ProductPriceWithRangeScreen.class);
                                        } else {
                                            if (productPriceScreenEnabled.equalsIgnoreCase("true")) {
                                                intent = new Intent(CheckInScreen.this, ProductPriceWithRangeScreen.class);
                                            } else {
                                                if (competitorScreenEnabled.equalsIgnoreCase("true")) {
                                                    intent = new Intent(CheckInScreen.this, CompetitorPriceScreen.class);
                                                } else {
                                                    intent = new Intent(CheckInScreen.this, ProductPriceWithRangeScreen.class);
                                                }
                                            }
                                        }
                                    }
                                    // time is checkInTime, fixed when initViews ran, not the
                                    // moment the server confirmed the check-in.
                                    intent.putExtra("name", name);
                                    intent.putExtra("uId", userId);
                                    intent.putExtra("time", time);
                                    intent.putExtra("city", city);
                                    intent.putExtra("store", store);
                                    // RestockMsgTime is stamped with Date.toString, and the
                                    // "check" flag in the "test" preferences is cleared before
                                    // this screen finishes.
                                    sharedPrefsEditor.putString("RestockMsgTime", (new Date().toString()));
                                    sharedPrefsEditor.commit();
                                    testPrefsEditor.putBoolean("check", false);
                                    testPrefsEditor.commit();
                                    testPrefsEditor.apply();
                                    startActivity(intent);
                                    finish();
                                    progressView.stopAnimation();
                                    progressView.setVisibility(View.INVISIBLE);
                                } else if (isBASurveyQuestionnaireEnabled.equalsIgnoreCase("true")) {
                                    // The questionnaire path also sets isFromBASurvey to "True" in
                                    // the survey preferences and passes BA_questionaire "Active"
                                    // with the same identity extras.
                                    appSession.surveyEditor.putString("isFromBASurvey", "True");
                                    appSession.surveyEditor.commit();
                                    appSession.surveyEditor.apply();
                                    Intent intent = new Intent(CheckInScreen.this, QuestionaireScreen.class);
                                    intent.putExtra("BA_questionaire", "Active");
                                    intent.putExtra("name", name);
                                    intent.putExtra("uId", userId);
                                    intent.putExtra("time", time);
                                    intent.putExtra("city", city);
                                    intent.putExtra("store", store);
                                    sharedPrefsEditor.putString("RestockMsgTime", (new Date().toString()));
                                    sharedPrefsEditor.commit();
                                    testPrefsEditor.putBoolean("check", false);
                                    testPrefsEditor.commit();
                                    testPrefsEditor.apply();
                                    startActivity(intent);
                                    finish();
                                }
                                // Returning here skips the reset below, because the success path
                                // has already left this screen.
                                return;
                            } else {
                                // "OutOfRange" opens the OTP dialog; other replies get a toast.
                                if (response.equals("OutOfRange")) {
                                    // The dialog message is fixed text whatever the reply says; a
                                    // forced check-in with an OTP follows from it.
                                    showOtpDialog("CheckIn Allowed Only Between 11AM - 11PM");
                                } else if (response.equalsIgnoreCase("Permission Denied")) {
                                    Toast.makeText(CheckInScreen.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CheckInScreen.this, "Please check your internet connection1!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(CheckInScreen.this, "Please check your internet connection2!", Toast.LENGTH_SHORT).show();
                        }
                        // Common reset for every reply other than "success": spinner off, back key
                        // allowed again and both check-in buttons enabled.
                        progressView.stopAnimation();
                        checkInInProgress = false;
                        progressView.setVisibility(View.INVISIBLE);
                        checkInButton.setEnabled(true);
                        checkInDupButton.setEnabled(true);
                    }
                }, 10000);
            } else {
                // When offline at submit time nothing is sent, and the buttons are released right
                // away.
                Toast.makeText(CheckInScreen.this, "Please check your internet connection3!", Toast.LENGTH_SHORT).show();
                progressView.stopAnimation();
                progressView.setVisibility(View.INVISIBLE);
                checkInInProgress = false;
                checkInButton.setEnabled(true);
                checkInDupButton.setEnabled(true);
            }
        } catch (Exception error) {
            error.printStackTrace();
            Toast.makeText(CheckInScreen.this, "Please check your internet connection4", Toast.LENGTH_SHORT).show();
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            checkInInProgress = false;
            checkInButton.setEnabled(true);
            checkInDupButton.setEnabled(true);
        }
    }

    /**
     * Scans running services by class name; on newer Android versions getRunningServices lists
     * only the calling app's own services, which is enough to find LocationTrackingService.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /*GPS Check*/

    public int getLocationMode(Context context) throws Settings.SettingNotFoundException {

        // Reads the secure LOCATION_MODE setting; callers compare it with
        // LOCATION_MODE_HIGH_ACCURACY and handle SettingNotFoundException themselves.
        return Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.LOCATION_MODE);
    }


    /**
     * Must run before any click or picture callback, because it assigns every view field
     * (including the static ones), the preferences, the Volley queue, gpsTracker and apiHelper. It
     * ends by starting the map step when the five needed permissions are already granted;
     * otherwise the request it triggers continues in onRequestPermissionsResult.
     */
    public void initViews() {
        try {
            ProductCatalog.currentActivity = CheckInScreen.this;
            appContext = CheckInScreen.this;

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPrefsEditor = sharedPrefs.edit();
            testPrefs = getSharedPreferences("test", Context.MODE_PRIVATE);
            testPrefsEditor = testPrefs.edit();

            // Geofencing is read once per screen creation, so a later change to that preference
            // applies only to a new screen.
            geoFencingEnabled = appSession.geoFencingPrefs.getString("is_geo_fencing_enabled", "false");

            cameraPreview = (FrameLayout) findViewById(R.id.camPreview);
            // checkInTime is fixed now in US medium date-time form and is later forwarded as the
            // "time" extra to the next screen.
            checkInTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());

            requestManager = Volley.newRequestQueue(CheckInScreen.this);
            gpsTracker = new LocationHelper(CheckInScreen.this);

            apiHelper = new ServerApi();

            Intent intent = getIntent();
            loginName = intent.getStringExtra("name");
            loginUserId = intent.getStringExtra("uId");
            city = intent.getStringExtra("city");
            store = intent.getStringExtra("store");
            String restockMsgTimePrev = intent.getStringExtra("RestockMsgTime");

            regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

            progressView = (CircularProgressView) findViewById(R.id.progress_view);

            toolbar = (RelativeLayout) findViewById(R.id.toolbar);
            headerText = (TextView) findViewById(R.id.textHeader);
            headerText.setText("");
            headerImage = (ImageView) findViewById(R.id.headerImage);
            profileImage = (CircleImageView) findViewById(R.id.profile_image);

            checkInMessage = (TextView) findViewById(R.id.txtCheckIn);
            checkInMessage.setText("Please take a selfie");

            checkInButton = (Button) findViewById(R.id.checkInBtn);
            selfieButton = (Button) findViewById(R.id.takeSelfie);
            checkInDupButton = (Button) findViewById(R.id.checkInBtnDup);
            retakeButton = (Button) findViewById(R.id.takeAnOther);
            cameraLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            captureButton = (Button) findViewById(R.id.capture);
            previewImage = (ImageView) findViewById(R.id.image2);
            mapButton = (Button) findViewById(R.id.mapBtn);

            // Views are raised in this order so that the camera layout, preview image, selfie
            // button, profile image and duplicate check-in button sit above the header and
            // toolbar. After that only the selfie and map buttons are left visible, which makes
            // them the starting actions.
            toolbar.bringToFront();
            headerImage.bringToFront();
            headerText.bringToFront();
            checkInMessage.bringToFront();
            checkInButton.bringToFront();
            progressView.bringToFront();
            cameraLayout.bringToFront();
            captureButton.bringToFront();
            previewImage.bringToFront();
            selfieButton.bringToFront();
            progressView.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
            cameraLayout.setVisibility(View.INVISIBLE);
            retakeButton.setVisibility(View.INVISIBLE);
            profileImage.bringToFront();
            checkInDupButton.bringToFront();
            checkInDupButton.setVisibility(View.INVISIBLE);
            checkInButton.setVisibility(View.INVISIBLE);
            profileImage.setVisibility(View.INVISIBLE);

            captureButton.setTypeface(boldFont);
            headerText.setTypeface(boldFont);
            checkInMessage.setTypeface(regularFont);
            checkInButton.setTypeface(boldFont);
            retakeButton.setTypeface(boldFont);
            checkInDupButton.setTypeface(boldFont);
            selfieButton.setVisibility(View.VISIBLE);
            selfieButton.setTypeface(boldFont);

            mapButton.setVisibility(View.VISIBLE);
            mapButton.setTypeface(boldFont);

            new TapalDatabaseHelper(CheckInScreen.this);
            // The retake button starts disabled and hidden; the check-in dialogs disable it again
            // when they submit.
            retakeButton.setEnabled(false);

            if (checkAllPermissions()) {
                openMapAndLocate();
            } else {
                Toast.makeText(CheckInScreen.this, "Please enable required permission", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception error) {
            error.printStackTrace();

            // Setup errors are reported with the stored name and id through pushError rather than
            // shown to the user.
            userName = sharedPrefs.getString("name", "N/A");
            userId = sharedPrefs.getString("uId", "N/A");
            apiHelper.pushError(Log.getStackTraceString(error), userId, userName, requestManager);
        }
    }


    /*MapUtil*/

    public boolean isMapsAppInstalled() {
        // Looks up the Maps app's package; a NameNotFoundException is how a missing app is
        // reported.
        boolean installed;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean isGooglePlayAvailable(Activity activity) {
        // Any result other than SUCCESS returns false; when the user can resolve the problem, the
        // Play services error dialog with request code 2404 is shown as well.
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int result = gapi.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (gapi.isUserResolvableError(result)) {
                gapi.getErrorDialog(activity, result, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The fine-location flag is refreshed before enableMyLocation because
        // onRequestPermissionsResult clears it, and a request started here comes back with code 1.
        // The current location is fetched 2 seconds later through a handler.
        this.googleMap = googleMap;
        requestFineLocationPermission();
        enableMyLocation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestCurrentLocation();
            }
        }, 2000);
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation() {
        try {
            if (hasLocationPermission) {
                // getLastLocation can succeed with a null result when there is no recent fix; only
                // a non-null result centres the map at zoom 19 and shows the dialog.
                locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            lastLocation = task.getResult();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude()), 19));
                            CheckInScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mapDialog.show();
                                }
                            });
                        } else {
                            // Without a fix, a location mode other than high accuracy leads to the
                            // settings resolution, while in high-accuracy mode the user is only
                            // asked to try again; the dialog stays hidden in both cases.
                            Log.d("CheckInScreen", "Current location is null. Using defaults.");
                            Log.e("CheckInScreen", "Exception: %s", task.getException());
                            try {
                                if (CheckInScreen.this.getLocationMode(CheckInScreen.this) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                    Toast.makeText(CheckInScreen.this, "Please change location mode to high accuracy", Toast.LENGTH_SHORT).show();
                                    requestLocationSettings();
                                } else {
                                    Toast.makeText(CheckInScreen.this, "Unable to get current location! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                                mapButton.setEnabled(true);
                            }
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                        // The map button is released on every completion, whether or not a
                        // location was found.
                        mapButton.setEnabled(true);
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
            mapButton.setEnabled(true);
        }
    }

    @SuppressLint("NewApi")
    private void requestFineLocationPermission() {
        // If the permission is already granted the flag is set at once; otherwise a request with
        // code 1 starts and the flag is set later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the LOCATION_MODE setting is read and any mode except OFF counts as
        // enabled; a missing setting falls through to false. Older versions count location as
        // enabled when the allowed-providers list is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

        return false;
    }

    public void requestLocationSettings() {
        // Asks Play services whether a high-accuracy request (30 s interval, 5 s fastest) can be
        // served. When settings must change, the system dialog is launched with request code 1000;
        // other status codes are ignored, so the user sees nothing more in those cases.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Marks location as required to continue, which changes the wording of the resolution
        // dialog.
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();

                // Location settings are not satisfied, but this can be fixed by showing the user a dialog
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(CheckInScreen.this, 1000);
                    } catch (IntentSender.SendIntentException e) {
                        // The resolution dialog could not be started; ignored.
                    }
                }
            }
        });
    }


    // Alarm Scheduler for Checkout requests
    public void scheduleCheckoutAlarm() {
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // check-in, and AlarmManager replaces an existing alarm for an equal PendingIntent, so
        // repeated check-ins keep one repeating alarm. It fires first right away and then about
        // every 30 minutes, waking the device, and each firing broadcasts to CheckoutReceiver.
        final int requestCode = 12345;
        Context context = getApplicationContext();
        Intent intent = new Intent(context, CheckoutReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(CheckInScreen.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstMillis = System.currentTimeMillis(); // alarm is set right away
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, AlarmManager.INTERVAL_HALF_HOUR, pIntent);
    }

    @Override
    public void onBackPressed() {
        // While a check-in is pending the back key does nothing; otherwise the exit dialog
        // decides.
        if (!checkInInProgress) {
            showExitDialog("Do you want to exit the application ?");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView must come before initViews, which looks up every view in the check_in
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in);
        getSupportActionBar().hide();

        try {
            // Phones, where isTablet is false, are locked to portrait and marked so that the phone
            // item screen is chosen after a check-in.
            final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            if (!isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isPhoneLayout = true;
            }

            // appSession must exist before initViews, which reads geofencing and other settings
            // through it.
            appSession = PreferenceManager2.getInstance(this);
            serviceName = appSession.checkOutPrefs.getString("service", "N/A");
            // A stored checkout flag ("service" under the key "service") sends the user to
            // LoginScreen as a new, cleared task and wipes the checkout preferences.
            if (serviceName.equals("service")) {
                Intent intent = new Intent(CheckInScreen.this, LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                appSession.checkOutEditor.clear();
                appSession.checkOutEditor.commit();
                appSession.checkOutEditor.apply();
                CheckInScreen.this.finish();
                this.finishAffinity();
            }

            initViews();

            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map button acts only once all five needed permissions are granted; it
                    // stays disabled for up to 5 seconds, though requestCurrentLocation can
                    // release it sooner.
                    if (checkAllPermissions()) {
                        mapButton.setEnabled(false);
                        openMapAndLocate();
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapButton.setEnabled(true);
                                    progressView.setVisibility(View.INVISIBLE);
                                    progressView.stopAnimation();
                                }
                            }, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mapButton.setEnabled(true);
                            progressView.setVisibility(View.INVISIBLE);
                            progressView.stopAnimation();
                        }

                    }
                }
            });

            retakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            selfieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selfie step checks permissions, network, location on and
                        // high-accuracy mode in turn, each with its own toast, before any camera
                        // is opened.
                        if (!checkAllPermissions()) {
                            Toast.makeText(CheckInScreen.this, "Please enable permissions", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!appSession.isNetworkAvailable()) {
                            Toast.makeText(CheckInScreen.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!isLocationEnabled(CheckInScreen.this)) {
                            Toast.makeText(CheckInScreen.this, "Please enable location services.", Toast.LENGTH_SHORT).show();
                            requestLocationSettings();
                        } else {
                            try {
                                // Even with location on, a mode other than high accuracy blocks
                                // the selfie and asks for the settings change.
                                if (CheckInScreen.this.getLocationMode(CheckInScreen.this) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                    Toast.makeText(CheckInScreen.this, "Please change location mode to high accuracy", Toast.LENGTH_SHORT).show();
                                    requestLocationSettings();
                                } else {
                                    try {
                                        // camera
                                        selfieButton.setEnabled(false);

                                        // Only a device with a front camera opens CameraActivity,
                                        // marked with "from" set to "CheckInScreen"; the selfie
                                        // button is released 1.5 seconds later, which blocks
                                        // repeated taps in the meantime.
                                        if (CameraUtils.hasCameraFacing(CheckInScreen.this, Facing.FRONT)) {
                                            Intent intent = new Intent(CheckInScreen.this, CameraActivity.class);
                                            intent.putExtra("from", "CheckInScreen");
                                            CheckInScreen.this.overridePendingTransition(0, 0);
                                            CheckInScreen.this.startActivity(intent);
                                            try {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        selfieButton.setEnabled(true);
                                                    }
                                                }, 1500);
                                            } catch (Exception error) {
                                                error.printStackTrace();
                                                selfieButton.setEnabled(true);
                                            }
                                        } else {
                                            selfieButton.setEnabled(true);
                                            Toast.makeText(CheckInScreen.this, "Please check your device", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception error) {
                                        selfieButton.setEnabled(true);
                                        error.printStackTrace();
                                    }
                                    /*create new lat long location to get again*/
                                    gpsTracker = new LocationHelper(CheckInScreen.this);
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the screen from the camera preview to the check-in step in the same
                    // way captureAndEncodeSelfie does, but leaves selfieBase64 unchanged.
                    profileImage.setVisibility(View.VISIBLE);
                    cameraPreview.setVisibility(View.INVISIBLE);
                    cameraLayout.setVisibility(View.INVISIBLE);
                    captureButton.setVisibility(View.INVISIBLE);
                    checkInButton.setVisibility(View.INVISIBLE);
                    retakeButton.setVisibility(View.GONE);
                    checkInButton.setVisibility(View.INVISIBLE);
                    checkInMessage.setText("Please check in to continue");
                    checkInDupButton.setVisibility(View.VISIBLE);

                }
            });

            // Both check-in buttons are disabled first. With no location fix, a new fix is
            // requested, no dialog appears and the button is enabled again for another try.
            checkInDupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInDupButton.setEnabled(false);
                    checkInButton.setEnabled(false);
                    // To Check location not null

                    Log.d("Location", "---" + gpsTracker.getLocation());
                    if (gpsTracker.getLocation() != null) {
                        outOfRange = false;
                        // outOfRange is reset before every check so an earlier failed check does
                        // not carry over; with geofencing off it stays false.
                        if (geoFencingEnabled.equalsIgnoreCase("true")) {
                            checkStoreRange();
                        }
                        userName = sharedPrefs.getString("name", "N/A");
                        password = sharedPrefs.getString("password", "N/A");
                        userId = sharedPrefs.getString("uId", "N/A");
                        cityName = sharedPrefs.getString("city", "N/A");
                        storeName = sharedPrefs.getString("store", "N/A");
                        restockMsgTime = sharedPrefs.getString("RestockMsgTime", "N/A");

                        Log.d("Test" + userName + "---", userId + "---" + cityName + "---" + storeName);

                        // A missing stored name or password selects the intent-based dialog;
                        // otherwise the geofence result chooses between the OTP dialog and the
                        // normal confirmation.
                        if (userName.equals("N/A") || password.equals("N/A")) {
                            showCheckInDialog("Do you want to checkin ?");
                        } else {
                            if (outOfRange) {
                                Toast.makeText(CheckInScreen.this, "You are out of Range ", Toast.LENGTH_SHORT).show();
                                showOtpDialog("Please Enter OTP");
                            } else {
                                showCheckInConfirmDialog("Do you want to checkin ?");
                            }
                        }
                        // The dialogs open asynchronously, so these lines run right after a dialog
                        // appears: checkInButton ends enabled on every path, while
                        // checkInDupButton stays disabled until a dialog button or the reply
                        // handler releases it.
                        checkInButton.setEnabled(false);
                    } else {
                        progressView.stopAnimation();
                        progressView.setVisibility(View.INVISIBLE);
                        gpsTracker.requestLocation();
                        checkInDupButton.setEnabled(true);
                    }
                    checkInButton.setEnabled(true);
                }
            });
        } catch (Exception error) {
            // Setup failures in onCreate are only reported through pushError, and the screen stays
            // as far as it got.
            userName = sharedPrefs.getString("name", "N/A");
            userId = sharedPrefs.getString("uId", "N/A");
            apiHelper.pushError(Log.getStackTraceString(error), userId, userName, requestManager);
        }
    }

    @Override
    protected void onPause() {
        // Closes the map dialog whenever the activity pauses, for example when the camera screen
        // or a resolution dialog comes to the front; it comes back only through another
        // openMapAndLocate.
        if (mapDialog != null && mapDialog.isShowing()) {
            mapDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The flag is cleared first and set again only by case 1, so after a code-4 result that
        // does not reach case 1 it stays false until onMapReady or a later code-1 result sets it.
        hasLocationPermission = false;
        switch (requestCode) {
            case 4: {
                try {
                    // Initialize with PERMISSION_GRANTED
                    Map<String, Integer> sPermissionsMap = new HashMap<>();
                    // The defaults of granted matter because checkAllPermissions requests only the
                    // missing permissions, so any of the five absent from this result was already
                    // granted. Example: if only CAMERA was requested and is granted, the other
                    // four keep their defaults and the map step starts.
                    sPermissionsMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                    sPermissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    sPermissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    sPermissionsMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                    sPermissionsMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                    if (grantResults.length <= 0) {
                        // Permission request was cancelled.
                        checkAllPermissions();
                        break;
                    } else {
                        // Fill with actual results from user
                        for (int i = 0; i < permissions.length; i++)
                            sPermissionsMap.put(permissions[i], grantResults[i]);

                        if (sPermissionsMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && sPermissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && sPermissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && sPermissionsMap.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && sPermissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Log.d("Login", "sms & location services permission granted");
                            progressView.startAnimation();
                            progressView.setVisibility(View.VISIBLE);
                            openMapAndLocate();
                            break;
                        } else {
                            Log.d("Login", "Some permissions are not granted ask again ");

                            // If the system would show no rationale for any of the five, the user
                            // is sent to settings and nothing is requested again; otherwise an OK
                            // dialog asks again through checkAllPermissions.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(CheckInScreen.this, Manifest.permission.CAMERA)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(CheckInScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(CheckInScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(CheckInScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(CheckInScreen.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // user has checked 'never ask again'
                                Toast.makeText(CheckInScreen.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                                progressView.stopAnimation();
                                progressView.setVisibility(View.INVISIBLE);
                                break;
                            }
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        checkAllPermissions();
                                    }
                                }
                            };
                            showOkDialog("Please enable required Permission for this app", onClickListener);
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    break;
                }
            }
            // After the rationale dialog, the first result also decides the location flag
            case 1:
                // Code 1 comes from requestFineLocationPermission, whose only permission is fine
                // location, so grantResults[0] is its answer.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasLocationPermission = true;
                }
                break;
        }

        // Enable the my location layer if the permission has been granted.
        enableMyLocation();

    }


    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so a checkout flag written while
        // another screen was in front also sends the user back to login.
        super.onResume();
        appSession = PreferenceManager2.getInstance(this);
        serviceName = appSession.checkOutPrefs.getString("service", "N/A");
        if (serviceName.equals("service")) {
            Intent intent = new Intent(CheckInScreen.this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            appSession.checkOutEditor.clear();
            appSession.checkOutEditor.commit();
            appSession.checkOutEditor.apply();
            CheckInScreen.this.finish();
            this.finishAffinity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
