package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Before
    public void setUp() {
        Host.device();
    }

    @Test
    public void goodLoginReachesCheckInWithTheCatalogue() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("ali");
        ((EditText) login.findViewById(R.id.password)).setText("ali123");
        login.findViewById(R.id.loginBtn).performClick();

        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        Intent next = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(CheckInScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("U1001", next.getStringExtra("uId"));
        assertEquals("Imtiaz_Lahore", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("store", ""));
    }
}
