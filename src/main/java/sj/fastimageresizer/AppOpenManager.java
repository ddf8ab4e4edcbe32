/*
 * Registers itself for every activity's lifecycle events when constructed, and starts loading an
 * app-open ad right away. A count of started activities goes up in onActivityStarted and down in
 * onActivityStopped. That count tells a return to the foreground (the count was 0) apart from a
 * move between the app's activities. Only on such a return, with an ad loaded and none on screen,
 * does showAd attach a callback and show the ad. Dismissal, or a failure to show, clears the ad
 * and loads the next one.
 */
package sj.fastimageresizer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows a loaded app-open ad on the activity that brings the app to the foreground (one starts
 * while none of the app's is started), then loads the next one.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean isShowingAd;
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means none of the app's
     * activities is started.
     */
    private int startedActivities;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(application, application.getString(R.string.app_open_adUnit), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Only a successful load sets the ad, and until then onActivityStarted
                        // shows nothing.
                        appOpenAd = ad;
                    }
                });
    }

    private void showAd(Activity activity) {
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                appOpenAd = null;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show takes the same path as a dismissal: the flag is cleared, the ad is
                // dropped and a new one is loaded.
                onAdDismissedFullScreenContent();
            }
        });
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The post-increment tests the old count, so the first activity to start (count 0 to 1)
        // can show the ad. A second activity that starts before the first one stops sees 1 and
        // shows nothing.
        if (startedActivities++ == 0 && appOpenAd != null && !isShowingAd) showAd(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
