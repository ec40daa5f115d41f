/*
 * Reports each screen view to Firebase Analytics in two ways: it sets the current screen, and it
 * logs an "openScreen" event that carries the screen name.
 */
package cat.bcn.bicingjoc.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Centralized screen tracker.
 */

public class ScreenTracker {
    private static ScreenTracker instance;

    /**
     * Lazily created and, unlike getInstance in ForcedUpdateManager, not synchronized.
     */
    public static ScreenTracker getInstance() {
        if (instance == null) {
            instance = new ScreenTracker();
        }
        return instance;
    }

    public void trackScreen(Activity activity, String screenName) {
        // A null activity logs nothing.
        if (activity != null) {
            FirebaseAnalytics firebaseAnalytics =
                    FirebaseAnalytics.getInstance(activity);
            // The null class override keeps the activity's own class as the screen class.
            firebaseAnalytics.setCurrentScreen(activity, screenName, null);

            Bundle bundle = new Bundle();
            bundle.putString("screenName", screenName);
            firebaseAnalytics.logEvent("openScreen", bundle);
        }
    }
}
