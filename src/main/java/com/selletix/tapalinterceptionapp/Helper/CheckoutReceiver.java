/*
 * Starts CheckoutService for every broadcast it receives; the intent's contents are ignored and
 * the service makes every checkout decision itself.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckoutReceiver extends BroadcastReceiver {
    public CheckoutReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CheckoutReceiver", "onReceive: ");
        Intent service = new Intent(context, CheckoutService.class);
        context.startService(service);
    }
}
