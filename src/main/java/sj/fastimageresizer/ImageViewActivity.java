/*
 * Shows one zoomable image full screen, with floating buttons to share or delete it and a banner
 * ad. The image comes from the "path" intent extra, which is read as a content URI string on
 * Android Q and later and as a file path before. Loading, sharing and deleting each read that
 * extra again and branch on the same version check. On the first open of this screen while a
 * network is available, it also requests the in-app review flow and records in shared preferences
 * that it has asked.
 */
package sj.fastimageresizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;

import sj.fastimageresizer.ui.ZoomImageView;

public class ImageViewActivity extends AppCompatActivity {

    ZoomImageView imageView;
    FloatingActionsMenu actionsMenu;

    private AdView adView;

    /**
     * On M and later, returns true only if the active network has a Wi-Fi, cellular or Ethernet
     * transport; with no active network the capabilities are null and the result is false. Older
     * versions rely on the connected state of NetworkInfo.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities == null) return false;
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    // Runs only once, on the first launch that has network access.
    private void askForReviewOnFirstLaunch(Task<ReviewInfo> reviewInfoTask, ReviewManager reviewManager) {
        if (isNetworkAvailable()) {
            boolean askForReview = false;
            // The app_launch value in the private sharedPr file reads as 0 when absent; only 0
            // asks for a review, and 1 is written afterwards.
            SharedPreferences sharedPreferences = getSharedPreferences("sharedPr", MODE_PRIVATE);
            int launch = sharedPreferences.getInt("app_launch", 0);

            if (launch == 0) {
                askForReview = true;
            }

            if (askForReview) {
                reviewInfoTask.addOnCompleteListener(task -> launchReview(reviewManager, task));
                // The flag is written right after the handler is passed to reviewInfoTask,
                // without waiting for it to run, so the check is not repeated whatever the
                // outcome.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("app_launch", 1);
                // apply writes in the background; commit is the synchronous fallback if apply
                // throws.
                try {
                    editor.apply();
                } catch (Exception e) {
                    editor.commit();
                }
            }
        }
    }

    /**
     * Does nothing; used to discard the review flow result.
     */
    private static void ignoreResult(Task task) {
    }

    /**
     * Opens the review flow only when the ReviewInfo request succeeded; the flow's own outcome is
     * discarded.
     */
    private void launchReview(ReviewManager reviewManager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(ImageViewActivity.this, task.getResult()).addOnCompleteListener(
                    flowTask -> ignoreResult(flowTask)
            );
        } else {
            ((ReviewException) task.getException()).getErrorCode();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Hides the action bar so the image fills the screen.
        getSupportActionBar().hide();

        imageView = findViewById(R.id.image);

        // The ReviewInfo request starts here, before the network check; askForReviewOnFirstLaunch
        // only decides whether to attach the handler that opens the review flow.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        askForReviewOnFirstLaunch(reviewManager.requestReviewFlow(), reviewManager);

        // The spinner serves as the placeholder while Glide loads; stroke width and radius are in
        // pixels.
        CircularProgressDrawable spinner = new CircularProgressDrawable(this);
        spinner.setStrokeWidth(10f);
        spinner.setCenterRadius(40f);
        spinner.start();

        // On Q and later the extra is parsed into a content Uri; before Q Glide loads the path
        // string directly.
        RequestBuilder<Drawable> request = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Glide.with(this).load(Uri.parse(getIntent().getStringExtra("path")))
                : Glide.with(this).load(getIntent().getStringExtra("path"));

        request.placeholder(spinner).into(imageView);

        actionsMenu = findViewById(R.id.fab_action);
        FloatingActionButton share = findViewById(R.id.share);
        FloatingActionButton delete = findViewById(R.id.delete);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.ad_view_container2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // On Q and later it shares the content URI with a generic image type. Earlier versions
        // wrap the file in a FileProvider content URI under the app's authority, so the receiving
        // app can read it without file access, typed as JPEG.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(getIntent().getStringExtra("path")));
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageViewActivity.this,
                            getString(R.string.file_provider_authority),
                            new File(getIntent().getStringExtra("path"))));
                }

                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        });

        // Asks for confirmation in a dialog that back or an outside tap cannot dismiss; only YES
        // deletes.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageViewActivity.this);
                alertDialog.setMessage("Are you sure you want to delete?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                // A SecurityException (an image this app does not own) shows a
                                // toast; the activity finishes either way.
                                getContentResolver().delete(Uri.parse(getIntent().getStringExtra("path")), null, null);
                            } catch (SecurityException e) {
                                Toast.makeText(ImageViewActivity.this, "Image could not be deleted", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                // Removes the MediaStore row by its DATA path, then the file if it
                                // still exists, so neither the media index nor the disk keeps the
                                // image. An exception skips the success toast.
                                getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.DATA + "=?",
                                        new String[]{new File(getIntent().getStringExtra("path")).getAbsolutePath()});
                                if (new File(getIntent().getStringExtra("path")).exists())
                                    new File(getIntent().getStringExtra("path")).delete();
                                Toast.makeText(ImageViewActivity.this, "Image deleted successfully", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                        // Finishes after any delete attempt and returns to the previous screen;
                        // CompressedImagesActivity reloads its list in onResume.
                        finish();
                    }
                });

                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No closes the dialog and keeps the image open.
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

    }
}
