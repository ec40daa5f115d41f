/*
 * Sets the app language at startup, then listens on the local broadcast manager for two app-wide
 * signals. A logout message restarts the task at the login screen unless that screen is already
 * showing. An updated-conditions signal opens the conditions screen with its changed-conditions
 * alert. Both receivers are registered once, in onCreate.
 */
package cat.bcn.bicingjoc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.bcn.bicingjoc.ui.ConditionsActivity;
import cat.bcn.bicingjoc.ui.LoginActivity;
import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * The app: loads the language, and opens the login screen when the session ends and the
 * conditions when they must be accepted again.
 */
public class BicingJocApplication extends Application {

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a logout message counts; checking LoginActivity.visible keeps a second login
            // screen from being stacked on the first.
            if ("BicingDidLogOutNotification".equals(intent.getStringExtra("message")) && !LoginActivity.visible) {
                Intent login = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TASK drops the ended session's screens so Back cannot reach them.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
            }
        }
    };

    private final BroadcastReceiver conditionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent conditions = new Intent(context, ConditionsActivity.class);
            conditions.putExtra("showConditionsChangedAlert", true);
            conditions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(conditions);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before any activity starts, so every screen reads the loaded language.
        LanguageManager.getInstance().loadLanguage(this);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(loginReceiver, new IntentFilter("BicingLoginNotificationFilter"));
        broadcastManager.registerReceiver(conditionsReceiver, new IntentFilter("BicingDidReceiveUpdatedConditions"));
    }
}
