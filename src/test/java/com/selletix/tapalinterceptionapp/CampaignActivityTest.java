package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.selletix.tapalinterceptionapp.Helper.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CampaignActivityTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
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

    /** The device's media store: the next picture inserted gets .../images/media/1, its bytes land in the returned stream. */
    private static ByteArrayOutputStream mediaStore() {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(Host.app().getContentResolver());
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        return stored;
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
    public void campaignImagesFromTheLoginShowInTheSliderAndTheScreenIsShared() {
        hub().findViewById(R.id.campaignBtn).performClick();
        CampaignActivity screen = Host.next(CampaignActivity.class);
        Spinner campaigns = screen.findViewById(R.id.brandSpinner);
        assertEquals("Select Campaign", campaigns.getSelectedItem());
        Set<Object> offered = new HashSet<>();
        for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
            offered.add(campaigns.getAdapter().getItem(i));
        }
        assertEquals(Set.of("Summer Tea", "Ramadan Offer"), offered);

        for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
            if ("Summer Tea".equals(campaigns.getAdapter().getItem(i))) {
                campaigns.setSelection(i);
            }
        }
        Host.run(300);
        ViewPager pager = Host.find(screen.findViewById(R.id.imageSlider), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Host.runUntil(() -> {
            ImageView page = Host.find(pager, TouchImageView.class);
            return page != null && page.getDrawable() != null;
        }, 10000));

        ByteArrayOutputStream stored = mediaStore();
        screen.findViewById(R.id.screenShot).performClick();
        Host.run(300);
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()));
    }
}
