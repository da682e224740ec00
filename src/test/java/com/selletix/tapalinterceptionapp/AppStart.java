/*
 * Takes the launcher intent from the package manager, builds that activity through its full
 * lifecycle, prints the texts Host.texts gathers from its window, renders the decor view into an
 * ARGB bitmap written out as a PNG, and only then checks that it is the login screen with its
 * three inputs visible.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the host starts the launcher activity named in the manifest, as a
 * user's tap on the app icon does, prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Host.device();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.run(1000);

        View window = screen.getWindow().getDecorView();
        String shown = Host.texts(window);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:\n" + shown);
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode is what
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the directory the tests run in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());

        // The assertions come after the screenshot, so a failing run still leaves the picture
        // behind.
        assertTrue(screen instanceof LoginScreen);
        assertTrue(shown, window.findViewById(R.id.userName).isShown() && window.findViewById(R.id.password).isShown()
                && window.findViewById(R.id.loginBtn).isShown());
    }
}
