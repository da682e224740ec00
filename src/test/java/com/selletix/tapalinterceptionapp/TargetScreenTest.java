package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A common phone screen: the target table sits in a ScrollView, where a RecyclerView lays out only the rows that
// fit the visible height (Robolectric's default 320x470 dp screen leaves room for one).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TargetScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }

    /** The hub as ali has it after logging in through LoginScreen (which then asks for CheckInScreen). */
    private static CustomerScreen hub() {
        int logins = stub.BackendStub.received("fieldapi/Login").size();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("ali");
        ((EditText) login.findViewById(R.id.password)).setText("ali123");
        login.findViewById(R.id.loginBtn).performClick();
        awaitReply("fieldapi/Login", logins);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 30000));
        assertEquals(CheckInScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(CustomerScreen.class).setup().get();
    }

    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                Host.run(300);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.target)).getText() + "|" + ((TextView) row.findViewById(R.id.assigned)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.achieved)).getText() + "|" + ((TextView) row.findViewById(R.id.percentage)).getText());
        }
        return out;
    }

    private static JsonObject lastPost(String endpoint) {
        List<String> posts = stub.BackendStub.received(endpoint);
        return JsonParser.parseString(posts.get(posts.size() - 1)).getAsJsonObject().getAsJsonObject("params");
    }

    /**
     * The device's real time: the app reads some replies after a fixed wait on its clock (login 5 s, prices
     * 10 s), and the test clock runs faster than real time, so the stub's answer is let in first.
     */
    private static void awaitReply(String endpoint, int before) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (stub.BackendStub.received(endpoint).size() <= before && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void storeTargetsByBrandInUnitsAndKilosAreShownAndShared() {
        hub().findViewById(R.id.targetBtn).performClick();
        TargetScreen screen = Host.next(TargetScreen.class);
        RecyclerView table = screen.findViewById(R.id.rvTargets);

        choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        assertEquals("Please select Unit first ", ShadowToast.getTextOfLatestToast());
        choose(screen.findViewById(R.id.unitSpinner), "Unit");
        choose(screen.findViewById(R.id.brandSpinner), "Tapal Danedar");
        assertTrue(Host.runUntil(() -> table.getAdapter() != null && table.getChildCount() == 3, 10000));
        assertEquals(List.of("DD 95gms|110|0|0", "DD 190gms|40|0|0", "Total|150|0|0"), rows(table));
        assertEquals("ali", lastPost("brewco/getStoreTargetSummary").get("username").getAsString());
        assertEquals("Tapal Danedar", lastPost("brewco/getStoreTargetSummary").get("range").getAsString());

        choose(screen.findViewById(R.id.unitSpinner), "Kg");
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("brewco/getStoreKGsTargetSummary").isEmpty(), 10000));
        Host.run(500);
        assertEquals(List.of("DD 95gms|10.45|0|0", "DD 190gms|7.6|0|0", "Total|18.05|0|0"), rows(table));

        screen.findViewById(R.id.screenShot).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.toString(), new File(picture.getPath()).length() > 0);
    }
}
