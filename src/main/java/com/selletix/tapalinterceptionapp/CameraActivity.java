/*
 * Takes one photo and routes it, by caller name, to a static receiver on the screen that asked for
 * it. The "from" extra is read once in onCreate, picks the lens, and is used again in the picture
 * callback to choose the receiver. Each launch delivers at most one picture because the screen
 * finishes right after the first result.
 */
package com.selletix.tapalinterceptionapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

/**
 * Camera screen started by CheckInScreen, Supervisor_CheckIn, ShelfPicture, PackagingActivity and
 * MIRActivity with the extra "from" (the caller's simple class name). The check-in screens get the
 * front camera, the photo screens the back camera. The taken picture is handed to the caller's
 * static method through handOverPicture, and this screen finishes.
 */
public class CameraActivity extends AppCompatActivity {

    CameraView cameraView;
    Button takePictureButton;
    String from;

    /**
     * Passes the picture to the static method of the screen named by from. A null result reaches
     * the caller too, which then asks for another picture.
     */
    public static void handOverPicture(String from, PictureResult result) {
        // The string constant is on the left of each equals, so a null from takes no branch and
        // throws nothing. An unknown or null from drops the picture silently.
        if ("CheckInScreen".equals(from)) {
            CheckInScreen.captureAndEncodeSelfie(result);
        } else if ("Supervisor_CheckIn".equals(from)) {
            Supervisor_CheckIn.processCapturedPicture(result);
        } else if ("ShelfPicture".equals(from)) {
            ShelfPicture.displayPicture(result);
        } else if ("PackagingActivity".equals(from)) {
            PackagingActivity.processCapturedImage(result);
        } else if ("MIRActivity".equals(from)) {
            MIRActivity.showCapturedImage(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getSupportActionBar().hide();

        from = getIntent().getStringExtra("from");

        cameraView = (CameraView) findViewById(R.id.cameraView);
        takePictureButton = (Button) findViewById(R.id.btnTakePicture);

        // Any caller other than the two check-in screens, including a null from, gets the back
        // lens.
        if ("CheckInScreen".equals(from) || "Supervisor_CheckIn".equals(from)) {
            cameraView.setFacing(Facing.FRONT);
        } else {
            cameraView.setFacing(Facing.BACK);
        }
        // Ties the camera's opening and closing to this activity's lifecycle, so no explicit start
        // or stop calls are needed.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // The hand-over runs before finish(), while this screen is still alive.
                handOverPicture(from, result);
                finish();
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the capture so a second tap cannot start another capture and
                // deliver two pictures. It is never re-enabled because the screen finishes after
                // the first result.
                takePictureButton.setEnabled(false);
                cameraView.takePicture();
            }
        });
    }
}
