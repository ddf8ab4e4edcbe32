package sj.fastimageresizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.stream.Collectors;

import stubs.MediaStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    @Before
    public void registerMedia() {
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
    }

    /** Starts the app at MainActivity and answers the picker with a noisy PNG, or cancels it. */
    static SelectImageActivity pick(File png) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, next).setup().get();
        select.findViewById(R.id.select_image).performClick();
        Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        if (png == null) {
            shadowOf(select).receiveResult(picker, Activity.RESULT_CANCELED, null);
            return select;
        }
        // Random colours from a fixed seed make a 300 by 200 image that PNG compresses poorly, so
        // the JPEG comes out smaller.
        int[] pixels = new int[300 * 200];
        Random random = new Random(1);
        // The alpha byte is forced to fully opaque; only the 24 colour bits are random.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return select;
    }

    static Cursor saved(Activity activity) {
        return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name", "_data"}, null, null, null);
    }

    @Test
    public void pickedImageIsSavedAsSmallerJpeg() throws Exception {
        File png = File.createTempFile("picked", ".png");
        try (Cursor cursor = saved(pick(png))) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(0).matches("compress_img\\d+\\.jpg"));
            File jpeg = new File(cursor.getString(1));
            // Being smaller than the PNG source, and not just non-empty, shows that the image was
            // compressed.
            assertTrue(jpeg.length() > 0 && jpeg.length() < png.length());
            Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
            assertEquals(300, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
        }
    }

    @Test
    public void comingToForegroundShowsOneAppOpenAdAndAMoveBetweenActivitiesNone() throws Exception {
        SelectImageActivity select = pick(null);
        select.findViewById(R.id.compressed_images).performClick();
        Robolectric.buildActivity(CompressedImagesActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        // SelectImageActivity starts first and gets the ad; the grid starts while it is still
        // started and gets none.
        assertEquals("[AppOpenAd shown on SelectImageActivity]",
                ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList()).toString());
    }

    @Test
    public void cancelledPickSavesNothing() throws Exception {
        try (Cursor cursor = saved(pick(null))) {
            // The cancelled result returns before any save, so the provider holds no rows.
            assertEquals(0, cursor.getCount());
        }
    }
}
