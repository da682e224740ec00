/*
 * Shows a reminder dialog over an activity that has no layout of its own. OK is the dialog's only
 * exit, and pressing it ends the activity too.
 */
package com.selletix.tapalinterceptionapp;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Reminder shown by Helper.NotificationReceiver every 3 hours. OK closes it.
 */
public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert:");
        builder.setMessage("Reminder: please update your stock.");
        // Back presses and outside taps are ignored, so the user has to press OK.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Without finish() the dialog would close but the empty activity would stay on
                // top.
                finish();
            }
        });
        builder.show();
    }
}
