/*
 * Robolectric tests of the full-screen viewer opened from the grid. They cover the spinner until
 * the image loads, the hidden action bar, pinch zoom limits, sharing, delete with confirmation,
 * and a review request on a launch with network. viewer() saves images, taps the first thumbnail
 * and stops the grid, keeping its controller in the grid field so a test can bring the grid back.
 * touch() and pinch() build two-pointer MotionEvents by hand, placed on either side of the view's
 * centre, and dispatch them as one whole gesture.
 */
package sj.fastimageresizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.MediaStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Set by viewer(); the delete test restarts it to see the grid after a deletion.
     */
    private ActivityController<CompressedImagesActivity> grid;

    @Before
    public void registerMedia() {
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }

    /** Saves count images and builds the viewer from a tap on the first in the grid. */
    private ActivityController<ImageViewActivity> viewer(int count) throws Exception {
        grid = CompressedImagesActivityTest.grid(count);
        Intent intent = CompressedImagesActivityTest.tap(grid.get(), 0);
        // Pauses and stops the grid, as happens when the viewer covers it.
        grid.pause().stop();
        return Robolectric.buildActivity(ImageViewActivity.class, intent);
    }

    @Test
    public void viewHidesActionBarAndShowsSpinnerUntilImageLoads() throws Exception {
        // Only created, not started, so the placeholder can be checked before the image loads.
        ActivityController<ImageViewActivity> controller = viewer(1).create();
        ImageViewActivity viewer = controller.get();
        assertTrue(viewer.imageView.getDrawable() instanceof CircularProgressDrawable);
        controller.start().resume().visible();
        assertFalse(viewer.getSupportActionBar().isShowing());
        CompressedImagesActivityTest.assertLoaded(viewer.imageView);
    }

    private static MotionEvent touch(int action, int pointers, float x, float y, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The two pointers sit span apart on one horizontal line; for example, x 100 with span 180
        // gives x 10 and 190.
        coords[0].x = x - span / 2;
        coords[1].x = x + span / 2;
        coords[0].y = coords[1].y = y;
        // Only the first pointers entries of the ids and coords are used, so ACTION_DOWN carries
        // just the left finger.
        return MotionEvent.obtain(0, 0, action, pointers, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers around the view's centre, moved from one distance apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Puts pointer index 1 into the action, since ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // name the pointer that changed.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, x, y, fromSpan));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, fromSpan));
        // Ten even steps; for example, going from 180 to 300 widens the span by 12 each step, so
        // the scale detector sees a gradual spread.
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, x, y, fromSpan + (toSpan - fromSpan) * step / 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 2, x, y, toSpan));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, x, y, toSpan));
    }

    @Test
    public void pinchZoomsInButNeverBelowFittedSize() throws Exception {
        View image = viewer(1).setup().get().imageView;
        pinch(image, 180, 300);
        // A span that grows from 180 to 300, about 1.67 times, must raise the scale past 1.3.
        assertTrue(image.getScaleX() > 1.3f);
        pinch(image, 450, 180);
        // Shrinking from 450 to 180 alone would scale by 0.4, so an exact 1 shows the scale is
        // held at the fitted size.
        assertEquals(1f, image.getScaleX(), 0f);
    }

    @Test
    public void shareOffersTheImageToAChooser() throws Exception {
        ImageViewActivity viewer = viewer(1).setup().get();
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream must be the same URI the grid put into the path extra.
        assertEquals(Uri.parse(viewer.getIntent().getStringExtra("path")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static AlertDialog askToDelete(Activity viewer) {
        viewer.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesRemovesTheImage() throws Exception {
        ImageViewActivity viewer = viewer(2).setup().get();
        // The test expects the viewer, opened from grid position 0, to show the file of the last
        // saved row.
        Cursor cursor = SelectImageActivityTest.saved(viewer);
        cursor.moveToLast();
        File file = new File(cursor.getString(1));
        askToDelete(viewer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click handling finish before the file and the activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertFalse(viewer.isFinishing());

        askToDelete(viewer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(viewer.isFinishing());
        // Bringing the stopped grid back must reload from the provider and list only the one image
        // left.
        grid.restart().start().resume();
        assertEquals(1, grid.get().imagesList.getAdapter().getItemCount());
    }

    @Test
    public void firstLaunchWithNetworkRequestsReview() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first viewer launch must leave the launch counter unset.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        ActivityController<ImageViewActivity> offline = viewer(1).setup();
        SharedPreferences preferences = offline.get().getSharedPreferences("sharedPr", Context.MODE_PRIVATE);
        assertFalse(preferences.contains("app_launch"));

        shadowOf(connectivity).setDefaultNetworkActive(true);
        Robolectric.buildActivity(ImageViewActivity.class, offline.getIntent()).setup();
        // The request fails here (no Play Store app): the listener takes the ReviewException branch.
        shadowOf(Looper.getMainLooper()).idle();
        // The second launch, made online, records the count as 1.
        assertEquals(1, preferences.getInt("app_launch", 0));
    }
}
