/*
 * Shows the images saved by the app's compressor as a three-column grid and opens a tapped one in
 * ImageViewActivity, sometimes after a full-screen ad. On Android Q and later the images come from
 * a MediaStore query and are held in imageUris. On older versions they are image files listed from
 * a folder in external storage and held in imageFiles. onCreate and onResume both refill the list
 * in use and attach a fresh ThumbnailAdapter, which reads that same field after the same version
 * check, or they show the empty-state text instead. The "path" extra passed on is a content URI
 * string on Q and later and a file path before.
 */
package sj.fastimageresizer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class CompressedImagesActivity extends AppCompatActivity {

    /**
     * Image files found before Q; on Q and later it is reset to an empty list and never read.
     */
    ArrayList<File> imageFiles;
    /**
     * Content URIs of matching images on Q and later; before Q it is never assigned and stays
     * null, and no code path reads it there.
     */
    ArrayList<Uri> imageUris;
    public RecyclerView imagesList;

    TextView noImagesText;

    /**
     * Folder under the external storage root that is scanned before Q; its leading and trailing
     * slashes let it be appended straight to the root path.
     */
    private static String folderPath = "/Compressed Images/";

    private AdView adView;

    /**
     * The preloaded interstitial shown on a thumbnail tap, or null when none has loaded, loading
     * failed, or the ad has been shown or failed to show. Only onCreate loads one, so once it is
     * used later taps open the image directly.
     */
    InterstitialAd interstitialAd;

    /**
     * Queries the external images collection with a LIKE pattern, so any display name beginning
     * with compress_img matches (% is the SQL wildcard). Each row's content URI is built from its
     * _ID. A null cursor gives an empty list. No sort order is passed, so the final reverse flips
     * the provider's default row order.
     */
    private ArrayList<Uri> queryImageUris() {
        ArrayList<Uri> uriList = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? ";
        String[] selectionArgs = new String[]{"compress_img%"};
        Cursor cursor = contentResolver.query(collection, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                uriList.add(uri);
            }
            cursor.close();
        }
        Collections.reverse(uriList);
        return uriList;
    }

    /**
     * Keeps direct children of dir whose names end in .jpg, .jpeg or .png, in all-lowercase or
     * all-uppercase only, so a name such as photo.Jpg is skipped. A missing or unreadable folder
     * makes listFiles return null and gives an empty list. The result is the reverse of the
     * listFiles order, which is not sorted.
     */
    private ArrayList<File> listImageFiles(File dir) {
        ArrayList<File> images = new ArrayList<>();
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".JPG")
                        || file.getName().endsWith(".png") || file.getName().endsWith(".PNG")
                        || file.getName().endsWith(".JPEG") || file.getName().endsWith(".jpeg")) {
                    if (!images.contains(file))
                        images.add(file);
                }
            }
        }
        Collections.reverse(images);
        return images;
    }

    /**
     * Loads one interstitial asynchronously. The callbacks store the ad in interstitialAd or clear
     * it on failure, so a tap before loading finishes opens the image without an ad.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_adUnit), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressed_images);

        getSupportActionBar().setTitle("Compressed Images");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Starts SDK initialization with an empty listener; the ad loads below do not wait for it
        // to complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadInterstitialAd();

        adView = findViewById(R.id.ad_view_container1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        noImagesText = findViewById(R.id.no_images);
        imagesList = findViewById(R.id.compressed_images_list);

        // Reset so imageFiles is never null on Q and later, where only imageUris is filled.
        imageFiles = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUris = queryImageUris();
        } else {
            imageFiles = listImageFiles(new File(Environment.getExternalStorageDirectory().toString() + folderPath));
            // listImageFiles already reversed the list, so reversing again here gives back the
            // listFiles order.
            Collections.reverse(imageFiles);
        }

        // Three thumbnails per row.
        imagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // When the list is empty no adapter is attached and only the no-images text shows.
            if (imageUris.size() != 0) {
                noImagesText.setVisibility(View.GONE);
                imagesList.setAdapter(new ThumbnailAdapter());
            } else {
                noImagesText.setVisibility(View.VISIBLE);
            }
        } else {
            if (imageFiles.size() != 0) {
                noImagesText.setVisibility(View.GONE);
                imagesList.setAdapter(new ThumbnailAdapter());
            } else {
                noImagesText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The action-bar up arrow behaves like the back button; every item still goes on to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Repeats the load from onCreate each time the activity comes back to the foreground, so an
     * image deleted in ImageViewActivity drops out of the grid. onResume also runs right after
     * onCreate, so this listing replaces the one built there. Before Q the list is not reversed a
     * second time here, so it keeps the order from listImageFiles.
     */
    @Override
    protected void onResume() {
        super.onResume();

        imageFiles = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUris = queryImageUris();
        } else {
            imageFiles = listImageFiles(new File(Environment.getExternalStorageDirectory().toString() + folderPath));
        }

        // A new layout manager and a new adapter rebind every cell from the refreshed lists.
        imagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (imageUris.size() != 0) {
                noImagesText.setVisibility(View.GONE);
                imagesList.setAdapter(new ThumbnailAdapter());
            } else {
                noImagesText.setVisibility(View.VISIBLE);
            }
        } else {
            if (imageFiles.size() != 0) {
                noImagesText.setVisibility(View.GONE);
                imagesList.setAdapter(new ThumbnailAdapter());
            } else {
                noImagesText.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Holds no data of its own. Its count and its bindings read imageUris or imageFiles after the
     * same version check that filled them, so it shows whatever those fields hold at bind time.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageview_thumbnail_layout, parent, false);
            return new ThumbnailViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Glide.with(getApplicationContext())
                        .load(imageUris.get(position))
                        .into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With a loaded ad, the image opens only from the ad callbacks, after the
                        // ad is dismissed or fails to show; without one it opens at once.
                        if (interstitialAd != null) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Intent intent = new Intent(CompressedImagesActivity.this, ImageViewActivity.class);
                                    intent.putExtra("path", imageUris.get(position).toString());
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Clears the ad and falls through to the dismissed handler, so
                                    // the tap still opens the image.
                                    interstitialAd = null;
                                    onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing the ad when it shows keeps the used ad from being
                                    // shown again; the image opens later, on dismissal.
                                    interstitialAd = null;
                                }
                            });

                            interstitialAd.show(CompressedImagesActivity.this);
                        } else {
                            Intent intent = new Intent(CompressedImagesActivity.this, ImageViewActivity.class);
                            intent.putExtra("path", imageUris.get(position).toString());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                Glide.with(getApplicationContext())
                        .load(imageFiles.get(position))
                        .into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same ad flow as the Q branch, but it passes the file path instead of a
                        // URI string.
                        if (interstitialAd != null) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Intent intent = new Intent(CompressedImagesActivity.this, ImageViewActivity.class);
                                    intent.putExtra("path", imageFiles.get(position).getPath());
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                    onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    interstitialAd = null;
                                }
                            });

                            interstitialAd.show(CompressedImagesActivity.this);
                        } else {
                            Intent intent = new Intent(CompressedImagesActivity.this, ImageViewActivity.class);
                            intent.putExtra("path", imageFiles.get(position).getPath());
                            startActivity(intent);
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Counts the same list that onBindViewHolder indexes, so every position is in range.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? imageUris.size() : imageFiles.size();
        }

        class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            public ThumbnailViewHolder(@NonNull View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.image_thumbnail);
            }
        }
    }
}
