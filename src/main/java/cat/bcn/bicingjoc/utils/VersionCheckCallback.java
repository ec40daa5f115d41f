/*
 * Handles the result of the version check that ForcedUpdateManager.checkVersion starts. On an
 * error, a dismissal or a negative choice it moves on to the rate dialog with the stored done
 * callback. A positive choice stops the flow here, and the callback does not run. The activity is
 * held weakly, and if it has already been collected nothing is done and the callback is never run.
 */
package cat.bcn.bicingjoc.utils;

import androidx.appcompat.app.AppCompatActivity;

import lib.common.versioncontrol.dialog.VersionFetcher;

import java.lang.ref.WeakReference;

class VersionCheckCallback implements VersionFetcher.VersionFetchListener {
    final ForcedUpdateManager manager;
    /**
     * Raw type; get() is cast to AppCompatActivity, so only such an activity may be stored.
     */
    final WeakReference activityRef;
    final ForcedUpdateManager.OnDoneCallback callback;

    VersionCheckCallback(ForcedUpdateManager forcedUpdateManager, WeakReference weakReference, ForcedUpdateManager.OnDoneCallback runnable) {
        this.manager = forcedUpdateManager;
        this.activityRef = weakReference;
        this.callback = runnable;
    }

    @Override
    public void onError(final Exception error) {
        // Let the user use the app
        AppCompatActivity activity = (AppCompatActivity) this.activityRef.get();
        if (activity != null) {
            this.manager.showRateDialog(activity, this.callback, false);
        }
    }

    @Override
    public void onDismiss() {
        AppCompatActivity activity = (AppCompatActivity) this.activityRef.get();
        if (activity != null) {
            // Let the user use the app
            this.manager.showRateDialog(activity, this.callback, false);
        }
    }

    @Override
    public void onChoice(boolean positive) {
        // A positive choice ends the flow without a rate dialog or callback.
        if (!positive) {
            AppCompatActivity activity = (AppCompatActivity) this.activityRef.get();
            if (activity != null) {
                // Let the user use the app
                this.manager.showRateDialog(activity, this.callback, false);
            }
        }
    }
}
