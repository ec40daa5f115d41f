/*
 * Shows the splash layout, runs the forced-update check, then applies the language and starts a
 * login with a SplashNavigationListener. scheduleNavigation posts the move to the next screen so
 * that the splash stays up for at least two seconds after onCreate, and Back cancels any move
 * still pending.
 */
package cat.bcn.bicingjoc.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.utils.ForcedUpdateManager;
import cat.bcn.bicingjoc.utils.Utils;
import cat.bcn.bicingjoc.utils.VersionChecker;

import java.lang.ref.WeakReference;

/**
 * Activity which shows splash screen (before navigating to the next screen)
 */

public class SplashActivity extends AppCompatActivity {

    final static String TAG = SplashActivity.class.getSimpleName();

    /**
     * Minimum time, in milliseconds, that the splash stays visible, counted from startTime.
     */
    private static final long kTimeBeforeGo = 2000;

    boolean cancelled = false;
    private Handler handler;
    private Runnable launchRunnable;
    private long startTime;

    /**
     * The delay is 2000 minus the time since onCreate, floored at 0: after 500 ms it waits 1500
     * ms, and after 3000 ms it posts at once. The Handler binds to the calling thread's looper,
     * and nothing is posted once Back has set cancelled.
     */
    static void scheduleNavigation(SplashActivity activity, Class cls) {
		activity.handler = new Handler();
        activity.launchRunnable = new SplashNavigationRunnable(activity, cls);

        if (!activity.cancelled) {
            long timeElapsed = System.currentTimeMillis() - activity.startTime;
            long timeToDelay = Math.max(0, kTimeBeforeGo - timeElapsed);
            activity.handler.postDelayed(activity.launchRunnable, timeToDelay);
        }
    }

    /**
     * Does nothing if the activity has been garbage-collected or Back was pressed; otherwise it
     * applies the language and then starts the login.
     */
    public void loadConfig (WeakReference<SplashActivity> splashActivityWeakReference) {
        final SplashActivity activity = splashActivityWeakReference.get();
        if ((activity != null) && (!cancelled)) {
            Utils.applyLanguage(this);

            LoginManager.getInstance().logIn(this, new SplashNavigationListener(this), true, false, false, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (this.handler != null) {
            if (this.launchRunnable != null) {
                this.handler.removeCallbacks(this.launchRunnable);
            }
        }
        this.handler = null;
        this.launchRunnable = null;
        // Setting cancelled stops a later scheduleNavigation or loadConfig from starting
        // navigation after the user has left.
        this.cancelled = true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.splash);

		// Recorded before the version check, so the time the check takes counts toward the
		// two-second minimum.
		this.startTime = System.currentTimeMillis();

        final WeakReference<SplashActivity> splashActivityWeakReference = new WeakReference<>(this);
        ForcedUpdateManager.getInstance().checkVersion(this, () -> {
            loadConfig(splashActivityWeakReference);
        });
    }

	@Override
	protected void onResume() {
		super.onResume();

		VersionChecker.getInstance().checkVersion(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		VersionChecker.getInstance().checkVersion(null);
	}
}
