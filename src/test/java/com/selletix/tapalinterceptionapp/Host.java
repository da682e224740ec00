/*
 * Plays the device and user for the Robolectric tests. device() resets the preference singleton
 * and grants permissions. gpsAt and offline set the location and network. run, runUntil and step
 * move the main looper's clock in 100 ms steps, and each step sleeps for a little real time.
 * awaitReply and answerWithSlowReply coordinate with the backend stub, which answers on real
 * threads. logIn, hub, next and answer walk through screens and dialogs. takePicture feeds a JPEG
 * to CameraView's listeners through reflection. find, texts and collect search a view tree.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraListener;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stub.BackendStub;

/** Plays the device's part for the tests: permissions, network, GPS, camera and the passing of time. */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a user grants at the permission prompts, with GPS and a back and front camera present. Each
     * test is a fresh start of the app process, so the preference singleton of the last one goes.
     */
    public static void device() {
        try {
            // Sets the private static "instance" field to null through reflection, so the next
            // getInstance builds a fresh object.
            Field instance = PreferenceManager2.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Frames at the display's pace: a screen's spinner runs without end, as on a device.
        ShadowChoreographer.setPaused(true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera ids 0 and 1: one facing back, one facing front.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The GPS fix the device reports. */
    public static void gpsAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the wall clock at the moment of the call.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Lets the main thread's clock run for the given time, in small steps that leave the network time to answer. */
    public static void run(long millis) {
        // One step per started 100 ms: 0 gives no step, and 150 gives two steps, which is 200 ms
        // of app clock.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /** Runs the clock until the condition holds; false if it never did within the given time. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // The condition is tested before each step and once after the last, so 12000 allows 120
        // steps.
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private static void step() {
        try {
            // The real 10 ms pause gives the stub's threads time to answer; idling the looper
            // alone moves only the app's clock.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The device's real time: the app reads some replies after a fixed wait on its clock (login 5 s, prices
     * 10 s), and the test clock runs faster than real time, so the stub's answer is let in first.
     */
    public static void awaitReply(String endpoint, int before) {
        // A 20 s real-time limit. On timeout it returns quietly and leaves the failure to the
        // caller's assertions.
        long end = System.currentTimeMillis() + 20000;
        try {
            // Waits for more than "before" records, i.e. a new post at the endpoint.
            while (BackendStub.received(endpoint).size() <= before && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // Gives the stub's reply time to reach the app after the post is recorded.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The user presses a button of the dialog on top, and the stub answers only after the given time on the
     * app's clock: a reply slower than the app's fixed wait. The stub runs outside Robolectric's sandbox, so
     * its lock is the system class loader's copy.
     */
    public static void answerWithSlowReply(int button, long seconds) throws Exception {
        // The lock is looked up by name in the system class loader's copy of the stub class.
        Field lock = ClassLoader.getSystemClassLoader().loadClass("stub.BackendStub").getDeclaredField("LOCK");
        lock.setAccessible(true);
        // While this lock is held the stub cannot answer, so the app's clock passes the given
        // seconds first and the reply arrives late.
        synchronized (lock.get(null)) {
            answer(button);
            ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    /** A user logging in through LoginScreen, up to the CheckInScreen it asks for. */
    public static void logIn(String user, String password) {
        // The count before the click lets awaitReply wait for this login's post rather than an
        // earlier one.
        int logins = BackendStub.received("fieldapi/Login").size();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        awaitReply("fieldapi/Login", logins);
        // runUntil only peeks; getNextStartedActivity then takes the intent off the queue, so a
        // caller's next() does not see it again.
        if (!runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 30000)
                || !CheckInScreen.class.getName().equals(shadowOf(app()).getNextStartedActivity().getComponent().getClassName())) {
            throw new AssertionError("login of " + user + " did not reach CheckInScreen");
        }
    }

    /** The hub as the user has it after logging in. */
    public static CustomerScreen hub(String user, String password) {
        logIn(user, password);
        return Robolectric.buildActivity(CustomerScreen.class).setup().get();
    }

    public static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches items with equals, so the adapter items have to be the strings shown.
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // 700 ms of app clock for whatever the screen does on a selection.
                run(700);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** The user presses a button of the dialog on top. */
    public static void answer(int button) {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Gives the click's handlers 200 ms of app clock.
        run(200);
    }

    /**
     * A photo screen whose public pictures folder can't be made (its name is taken by a link that leads
     * nowhere) opens its camera, which is left without a picture; true if back then closes the screen.
     */
    public static <T extends Activity> boolean backClosesWithoutAPicturesFolder(String folder, Class<T> screen, Intent intent)
            throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A plain file named "blocker", with a link named after the folder pointing inside it, so
        // the folder's path can never be made.
        File blocker = new File(pictures, "blocker");
        if (!blocker.createNewFile()) {
            throw new IOException("can't make " + blocker);
        }
        Files.createSymbolicLink(new File(pictures, folder).toPath(), new File(blocker, "x").toPath());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controller.get().findViewById(R.id.takePic).performClick();
        // The camera screen is built from the app's intent, then left with back before any picture
        // is taken.
        next(CameraActivity.class).onBackPressed();
        // Pause and resume bring the photo screen back to the front, as after returning from the
        // camera.
        controller.pause().resume();
        controller.get().onBackPressed();
        return controller.get().isFinishing();
    }

    /** The app has just offered a picture (a file that isn't empty) to share through the chooser. */
    public static void assertPictureShared() {
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file must exist and be non-empty; a missing file has length 0.
        assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);
    }

    /** The next activity that the app started, created and shown, or null. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Returns null when no activity was started or the intent names no component.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            // Runs the tasks the new screen posted while it was set up.
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity the app asked for, checking that it is of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> screen) {
        Activity activity = next();
        if (activity == null || !screen.isInstance(activity)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but got " + activity);
        }
        return (T) activity;
    }

    /** The camera's part: a JPEG picture delivered to the CameraView's listeners, as the camera engine does. */
    public static void takePicture(Activity cameraScreen) throws Exception {
        CameraView view = find(cameraScreen.getWindow().getDecorView(), CameraView.class);
        // A 64 by 48 bitmap in a single color, compressed to JPEG at quality 80.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);

        // PictureResult is built from its nested Stub class through reflection: the stub's data,
        // size, facing and format are filled in, then passed to a non-public constructor.
        Class<?> stubClass = Class.forName("com.otaliastudios.cameraview.PictureResult$Stub");
        Constructor<?> stubConstructor = stubClass.getDeclaredConstructor();
        stubConstructor.setAccessible(true);
        Object stub = stubConstructor.newInstance();
        stubClass.getField("data").set(stub, jpeg.toByteArray());
        stubClass.getField("size").set(stub, new Size(64, 48));
        // Uses the view's current facing, so the result matches the camera the screen has chosen.
        stubClass.getField("facing").set(stub, view.getFacing());
        stubClass.getField("format").set(stub, PictureFormat.JPEG);
        Constructor<PictureResult> resultConstructor = PictureResult.class.getDeclaredConstructor(stubClass);
        resultConstructor.setAccessible(true);
        PictureResult result = resultConstructor.newInstance(stub);

        // Reads the listener list from the private field "mListeners" and calls each listener
        // directly, as the camera engine would.
        Field listenersField = CameraView.class.getDeclaredField("mListeners");
        listenersField.setAccessible(true);
        for (CameraListener listener : (List<CameraListener>) listenersField.get(view)) {
            listener.onPictureTaken(result);
        }
        // 500 ms of app clock for the screen to handle the picture.
        run(500);
    }

    public static Facing facing(Activity cameraScreen) {
        return find(cameraScreen.getWindow().getDecorView(), CameraView.class).getFacing();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: the root itself, then each child in order. It returns the first
        // match, or null if there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text the screen shows, one per line: labels, button words and the hints of empty fields. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is shown only when the text is empty; a view with neither adds no line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
