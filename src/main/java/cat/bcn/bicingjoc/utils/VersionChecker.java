package cat.bcn.bicingjoc.utils;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import lib.common.versioncontrol.dialog.VersionFetcher;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.network.AppConfigLoader;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Manages the version check (i.e. to prevent the user from using an old version of the app).
 *
 * It's a simple Singleton, with a public getInstance method to retrieve the single instance
 * (creating it if needed).
 */

public class VersionChecker {

    private static VersionChecker instance;
    private WeakReference<Activity> activityRef;
    /**
     * Orientation of the last activity seen. A rotation between calls means the check is skipped
     * on the next call.
     */
    private int orientation;
    private long lastCheckTime;

    public synchronized static VersionChecker getInstance() {
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void checkVersion(final FragmentActivity activity) {
        // The check runs only when the same activity, in the same orientation, is shown again
        // more than two seconds after the previous call.

        long nowTime = (new Date()).getTime();

        if (activity != null) {
            int newOrientation = activity.getResources().getConfiguration().orientation;
            if (getActivity() == activity && orientation == newOrientation) {

                if (lastCheckTime == 0L) {
                    lastCheckTime = nowTime;
                }
                // The gap is measured from the previous call of any activity, because
                // lastCheckTime is updated on every call. For example, calls at 0 ms and 2500 ms
                // with the same activity and orientation run the check, while calls at 0 ms and
                // 1500 ms do not.
                if (nowTime - lastCheckTime > 2000L) {

                    // We take advantage to run this call here, as only once in a while
                    final AppConfigLoader config = AppConfigLoader.getInstance();

                    // A null listener means the config result is not awaited.
                    config.fetchConfig(activity, null);

                    String url = activity.getResources().getString(R.string.control_version_url);

                    // If there is a new dialog to show, hide any other that may be shown
                    DialogFragment toRemove = (DialogFragment) activity.getSupportFragmentManager()
                                    .findFragmentByTag("fragment_alert");
                    if (toRemove != null) {
                        toRemove.dismiss();
                    }

                    // The version service takes "cat", not the "ca" returned by getLanguageCode.
                    String language = LanguageManager.getInstance().isSpanish() ? "es" : "cat";

                    // Every outcome, including an error, starts the login.
                    VersionFetcher.fetch(activity, url, language,
                            new VersionFetcher.VersionFetchListener() {

                                @Override
                                public void onError(Exception error) {
                                    startLogin(activity);
                                }

                                @Override
                                public void onDismiss() {
                                    startLogin(activity);
                                }

                                @Override
                                public void onChoice(boolean positiveChoice) {
                                    startLogin(activity);
                                }
                            });
                }

            }
            // Updated on every non-null call, so the first call for a new activity or orientation
            // only records it and runs no check.
            activityRef = new WeakReference<>(activity);
            orientation = newOrientation;
        }

        // Updated even when activity is null, which restarts the two-second window.
        lastCheckTime = nowTime;
    }

    /**
     * Starts the login for the activity, if there is one.
     *
     * @param activity the activity
     */
    static void startLogin(final FragmentActivity activity) {
        if (activity != null) {
            LoginManager.getInstance().logIn(activity, null, true, false, true,
                    true);
        }
    }
}
