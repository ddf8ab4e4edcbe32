/*
 * Asks for write access to external storage on API 23 to 28 when it is not yet granted. The select
 * button opens a chooser for any image. onActivityResult decodes the chosen stream and hands the
 * bitmap to saveCompressed, which writes it as a JPEG at QUALITY into a "Compressed Images"
 * folder. From API 29 it writes through MediaStore, with a relative path under Pictures; before
 * that it writes a file under the external storage directory. A toast reports whether the save
 * went through.
 */
package sj.fastimageresizer;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a picked image as a smaller JPEG where CompressedImagesActivity lists it.
 */
public class SelectImageActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult, so results for any other request are ignored.
     */
    static final int PICK_IMAGE = 1;
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale.
     */
    static final int QUALITY = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is not handled in this class; saving is attempted whether or not
            // access is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);
            }
        });

        findViewById(R.id.compressed_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectImageActivity.this, CompressedImagesActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks, and results with no intent or no URI all return
        // without saving and without a toast.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            saveCompressed(BitmapFactory.decodeStream(in));
            Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveCompressed(Bitmap bitmap) throws IOException {
        // Names differ only by the save time in milliseconds, for example compress_img12345.jpg,
        // which matches the pattern the tests check.
        String name = "compress_img" + System.currentTimeMillis() + ".jpg";
        OutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Compressed Images");
            // The inserted row's URI is then opened for writing, so the bytes land in the file
            // that the media store assigned to that row.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = getContentResolver().openOutputStream(uri);
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), "Compressed Images");
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, name));
        }
        // Closes the stream from either branch, even if compress throws.
        try (OutputStream stream = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        }
    }
}
