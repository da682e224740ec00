/*
 * Opens the campaign screen from the hub and checks that its spinner offers the campaign names
 * from the login, that choosing one loads its two images into the slider, and that the screenshot
 * button writes a picture into the media store and shares its URI through a chooser. mediaStore
 * prepares that media store before the tap, so the inserted URI is known in advance and the
 * written bytes can be decoded afterwards.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CampaignActivityTest {

    @Before
    public void setUp() {
        // A GPS fix is set before any screen is opened.
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
    }
    /** The device's media store: the next picture inserted gets .../images/media/1, its bytes land in the returned stream. */
    private static ByteArrayOutputStream mediaStore() {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(Host.app().getContentResolver());
        // Fixing the next insert id makes the inserted URI predictable, so the share intent can be
        // compared with it.
        resolver.setNextDatabaseIdForInserts(1);
        // Bytes written to that URI go into the returned stream, where the test can decode them.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        return stored;
    }
    @Test
    public void campaignImagesFromTheLoginShowInTheSliderAndTheScreenIsShared() {
        Host.hub("ali", "ali123").findViewById(R.id.campaignBtn).performClick();
        CampaignActivity screen = Host.next(CampaignActivity.class);
        Spinner campaigns = screen.findViewById(R.id.brandSpinner);
        assertEquals("Select Campaign", campaigns.getSelectedItem());
        // The offered names are gathered into a set, so their order in the adapter does not
        // matter.
        Set<Object> offered = new HashSet<>();
        for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
            offered.add(campaigns.getAdapter().getItem(i));
        }
        assertEquals(Set.of("Summer Tea", "Ramadan Offer"), offered);

        // The campaign is chosen by name because the adapter's order is never asserted.
        for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
            if ("Summer Tea".equals(campaigns.getAdapter().getItem(i))) {
                campaigns.setSelection(i);
            }
        }
        Host.run(300);
        ViewPager pager = Host.find(screen.findViewById(R.id.imageSlider), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        // Image loading finishes later, so the test polls up to 10000 ms for a TouchImageView in
        // the pager that has a drawable.
        assertTrue(Host.runUntil(() -> {
            ImageView page = Host.find(pager, TouchImageView.class);
            return page != null && page.getDrawable() != null;
        }, 10000));

        ByteArrayOutputStream stored = mediaStore();
        screen.findViewById(R.id.screenShot).performClick();
        Host.run(300);
        // Sharing goes through a chooser that wraps an ACTION_SEND whose stream is the inserted
        // media URI.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The captured bytes must decode as a bitmap, showing that an image, not an empty stream,
        // was written.
        assertNotNull(BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()));
    }
}
