/*
 * A Robolectric run that starts the app from MainActivity and builds the activity it starts. It
 * prints that activity's name and any "Ads" log lines, and saves a PNG of its window under
 * target/start. When the image system property names a file, it also answers the picker with that
 * file and prints each saved row's name and file size. It asserts nothing.
 */
package sj.fastimageresizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStandIn;

/** The start, as README.md describes it. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class is taken from MainActivity's intent, so the run follows whichever start screen
        // the app chooses.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen shown: " + shown.getClass().getSimpleName());
        ShadowLog.getLogsForTag("Ads").forEach(log -> System.out.println(log.msg));

        View window = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // mkdirs does nothing when the folder exists, and a later run overwrites the PNG for the
        // same screen.
        new File("target/start").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start/" + shown.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String image = System.getProperty("image");
        if (image == null) return;
        // Expects the shown screen to have the select_image button, as SelectImageActivity does.
        shown.findViewById(R.id.select_image).performClick();
        Intent picker = shadowOf(shown).getNextStartedActivityForResult().intent;
        shadowOf(shown).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
        try (Cursor saved = SelectImageActivityTest.saved(shown)) {
            while (saved.moveToNext())
                System.out.println("Saved " + saved.getString(0) + ": " + new File(saved.getString(1)).length() + " bytes");
        }
    }
}
