/*
 * Checks that a boot broadcast leads to an alert screen exactly three hours later. The receiver's
 * worker thread sets a timer on the main looper, so the test moves the looper's clock on by hours.
 * It checks that the alert opens in a new task, that no second alert opens, that the worker thread
 * has ended, and that the dialog's positive button closes the screen.
 */
package com.selletix.tapalinterceptionapp.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.selletix.tapalinterceptionapp.AlertDialogActivity;
import com.selletix.tapalinterceptionapp.DayStartAddItemScreenTest;
import com.selletix.tapalinterceptionapp.Host;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void alertOpensThreeHoursAfterBoot() {
        Host.device();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // a repeated broadcast adds no second alert
        Host.run(2000); // the receiver's worker thread posts its first 3-hour delay

        // Two hours in, the three-hour delay has not run out, so nothing may have started yet.
        ShadowLooper.idleMainLooper(2, TimeUnit.HOURS);
        Host.run(1000);
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());

        // One more hour makes three, so the alert's start is due.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 5000));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(Host.app()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity alert = Host.next(AlertDialogActivity.class);
        Host.run(1000);
        // The repeated boot broadcast must not have queued a second alert.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        assertFalse(DayStartAddItemScreenTest.running("NotificationReceiver")); // the worker thread ended once the timer was set

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        // The positive button finishes the alert activity.
        assertTrue(alert.isFinishing());
    }
}
