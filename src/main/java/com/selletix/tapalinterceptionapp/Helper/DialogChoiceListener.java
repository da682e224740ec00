/*
 * Callback pair for a dialog's positive and negative buttons, each given the dialog and button id.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.DialogInterface;

public interface DialogChoiceListener {
    public void onPositiveClick(DialogInterface dialog, int which);

    public void onNegativeClick(DialogInterface dialog, int which);
}
