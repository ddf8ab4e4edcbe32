/*
 * Robolectric tests of the grid of saved images, run against MediaStandIn, which is registered as
 * the media provider before each test. grid() saves images through SelectImageActivityTest.pick,
 * opens the grid from the select screen's button, and waits until every thumbnail shows a bitmap.
 * tap() turns a thumbnail click into the intent it started. The tests check the title, the up
 * button, the three columns and the empty notice. They also check that the first tap consumes the
 * interstitial ad and still opens the viewer, and that later taps open it directly.
 */
package sj.fastimageresizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.MediaStandIn;

@RunWith(RobolectricTestRunner.class)
public class CompressedImagesActivityTest {

    @Before
    public void registerMedia() {
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }

    /** Saves count images through SelectImageActivity, then opens the grid from its button. */
    static ActivityController<CompressedImagesActivity> grid(int count) throws Exception {
        // The cancelled first pick yields a select screen even when count is 0. Each later pick
        // starts the app again from MainActivity and saves one image.
        SelectImageActivity select = SelectImageActivityTest.pick(null);
        for (int i = 0; i < count; i++) select = SelectImageActivityTest.pick(File.createTempFile("picked", ".png"));
        select.findViewById(R.id.compressed_images).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        ActivityController<CompressedImagesActivity> grid = Robolectric.buildActivity(CompressedImagesActivity.class, intent).setup();
        // Runs the tasks posted to the main looper before the thumbnails are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < count; i++)
            assertLoaded((ImageView) grid.get().imagesList.findViewHolderForAdapterPosition(i).itemView);
        return grid;
    }

    /** Idles the main looper until Glide has set a bitmap on view. */
    static void assertLoaded(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, because Glide decodes off the main thread
        // and posts the result back to it.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    /** Taps thumbnail position and returns the viewer intent that it started. */
    static Intent tap(CompressedImagesActivity grid, int position) {
        grid.imagesList.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void savedImagesShowInThreeColumnsAndUpLeaves() throws Exception {
        CompressedImagesActivity grid = grid(2).get();
        ActionBar actionBar = grid.getSupportActionBar();
        assertEquals("Compressed Images", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView list = grid.findViewById(R.id.compressed_images_list);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewById(R.id.no_images).getVisibility());
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void noImagesShowsTheNotice() throws Exception {
        CompressedImagesActivity grid = grid(0).get();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void firstTapShowsTheAdThenOpensTheViewerLaterTapsOpenAtOnce() throws Exception {
        CompressedImagesActivity grid = grid(2).get();
        assertNotNull(grid.interstitialAd);
        Intent viewer = tap(grid, 1);
        assertNull(grid.interstitialAd);
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(grid.imageUris.get(1), Uri.parse(viewer.getStringExtra("path")));
        // The first tap consumed the ad, so this tap opens the viewer for position 0 at once.
        assertEquals(grid.imageUris.get(0), Uri.parse(tap(grid, 0).getStringExtra("path")));
        // A new ad whose show only reports failure checks that the failure path also drops the ad
        // and still opens the viewer.
        grid.interstitialAd = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(null);
            }
        };
        assertEquals(grid.imageUris.get(1), Uri.parse(tap(grid, 1).getStringExtra("path")));
        assertNull(grid.interstitialAd);
    }
}
