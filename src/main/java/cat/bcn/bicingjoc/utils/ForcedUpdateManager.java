/*
 * Chains the startup dialogs. checkVersion starts an app config fetch and a version check side by
 * side. On error, dismissal or a negative choice in the version flow, VersionCheckCallback calls
 * showRateDialog. Each outcome of the rate prompt then runs the done callback. That callback takes
 * a permit from a one-permit semaphore, which is also given to the config fetch through
 * SemaphoreReleaseCallback, and then runs the caller's callback.
 */
package cat.bcn.bicingjoc.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import lib.common.versioncontrol.dialog.VersionFetcher;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.AppConfigLoader;
import cat.bcn.ratememaybe.RateMeMaybe;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

/**
 * UI Flow controller for RateMeMaybe and forced updates.
 */
public class ForcedUpdateManager {

    /**
     * Called once the flow is done.
     */
    public interface OnDoneCallback {
        void run();
    }

    private static ForcedUpdateManager instance;
    /**
     * Shared by all checkVersion calls on the singleton; acquire blocks the calling thread while
     * no permit is available.
     */
    private final Semaphore semaphore = new Semaphore(1);

    public static synchronized ForcedUpdateManager getInstance() {
        if (instance == null) {
            instance = new ForcedUpdateManager();
        }
        return instance;
    }

    /**
     * Shows the user a dialog asking to rate the app.
     *
     * @param activity the activity
     */
    public void showRateDialog(final FragmentActivity activity,
                               final OnDoneCallback callback,
                               boolean forceShow) {

        // With no network the prompt is skipped and the flow goes on at once.
        if (!Utils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // Every outcome, including an error, which is also logged to Crashlytics, ends by running
        // the callback, so the flow always continues.
        RateMeMaybe.OnRMMUserChoiceListener listener = new RateMeMaybe.OnRMMUserChoiceListener() {

            @Override
            public void handlePositive() {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void handleError() {
                FirebaseCrashlytics.getInstance().log("Can't show RateMeMaybe");
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void handleNegative() {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void handleNeutral() {
                if (callback != null) {
                    callback.run();
                }
            }
        };
        final RateMeMaybe rmm = new RateMeMaybe(activity);
        rmm.setLanguage(LanguageManager.getInstance().getLanguageCode());
        rmm.setAdditionalListener(listener);
        rmm.setServiceUrl(activity.getResources().getString(R.string.rate_url));
        // VersionCheckCallback always passes false here.
        if (forceShow) {
            rmm.forceShow();
        } else {
            rmm.run();
        }
    }

    public void checkVersion(final AppCompatActivity activity, final OnDoneCallback callback) {
        final AppConfigLoader config = AppConfigLoader.getInstance();
        config.fetchConfig(activity, new SemaphoreReleaseCallback(semaphore));

        OnDoneCallback doneCallback = () -> {
            try {
                // If the wait is interrupted, the callback still runs, without having taken a
                // permit.
                semaphore.acquire();
            } catch (InterruptedException e) {
                // OK to ignore
            }
            // Unlike showRateDialog, no null check is made here, so callers must pass a callback.
            callback.run();
        };

        // Keep the activity weak reference to avoid errors after activity death
        WeakReference<AppCompatActivity> activityRef = new WeakReference<>(activity);

        String url = activity.getResources().getString(R.string.control_version_url);
        // The version service gets "cat" for Catalan, not the "ca" that getLanguageCode gives to
        // RateMeMaybe.
        String language = LanguageManager.getInstance().isSpanish() ? "es" : "cat";
        // doneCallback reaches showRateDialog through this object, so the permit is taken only
        // after the rate step has ended.
        VersionCheckCallback versionCheckCallback = new VersionCheckCallback(this, activityRef, doneCallback);
        VersionFetcher.fetch(activity, url, language, versionCheckCallback);
    }
}
