package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.s;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

/**
 * Process-wide reader for the stored sign-in account, backed by the
 * "com.google.android.gms.signin" preferences.
 */
public class a_2  {
    /**
     * Guards creation of the singleton d; the separate lock a guards preference reads.
     */
    private static final Lock c = new ReentrantLock();
    @GuardedBy("sLk")
    private static a_2 d;
    private final Lock a = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences b;

    private a_2(Context context) {
        this.b = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static a_2 a(Context context) {
        Lock lock = c;
        s.k(context);
        lock.lock();

        a_2 instance;
        try {
            if (d == null) {
                // Only the application context is kept, so the Activity or service passed in is
                // not retained by the singleton.
                d = new a_2(context.getApplicationContext());
            }

            instance = d;
        } finally {
            c.unlock();
        }

        return instance;
    }

    // Builds a preference key of the form "<prefix>:<suffix>".
    private static String c(String prefix, String suffix) {
        // Capacity 1 accounts for the colon; a null part is written as "null" on both sides.
        return (new StringBuilder(1 + String.valueOf(prefix).length() + String.valueOf(suffix).length())).append(prefix).append(":").append(suffix).toString();
    }

    @Nullable
    private final GoogleSignInAccount d(String accountId) {
        // Null or empty ids and unparseable JSON all yield null rather than an exception.
        if (!TextUtils.isEmpty(accountId)) {
            // Example: id "42" is read from key "googleSignInAccount:42".
            String json = this.e(c("googleSignInAccount", accountId));
            if (json != null) {
                try {
                    GoogleSignInAccount account = GoogleSignInAccount.l(json);
                    return account;
                } catch (JSONException e) {
                     return null;
                }
            }
        }

        return null;
    }

    @Nullable
    private final String e(String key) {
        this.a.lock();

        String value;
        try {
            value = this.b.getString(key, (String)null);
        } finally {
            this.a.unlock();
        }

        return value;
    }



    @Nullable
    public GoogleSignInAccount b() {
        // The default entry holds only an account id, and the account is read from a second key
        // built from it.
        return this.d(this.e("defaultGoogleSignInAccount"));
    }
}
