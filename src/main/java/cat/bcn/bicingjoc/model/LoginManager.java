/*
 * Drives sign-in on top of BicingApi and KeychainStore and announces each stage as a local
 * broadcast on the "BicingLoginNotificationFilter" action, with a "message" extra naming
 * will-log-in, did-log-in or did-log-out. register clears the stored password and starts a
 * credential login whose callback objects receive this manager. saveCredentialsAndLogIn stores a
 * refresh token and runs logIn, which refreshes tokens when a stored refresh token exists and
 * otherwise logs out. finishLogin and the error paths end a flow by calling the caller's
 * LoginCallback and clearing pendingRequest. One shared instance owns pendingRequest, so
 * overlapping flows overwrite it.
 */
package cat.bcn.bicingjoc.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.KeychainStore;
import cat.bcn.bicingjoc.utils.LanguageManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginManager {

    /**
     * Receives the end of a login flow: onSuccess once the session is accepted, or onError with a
     * message, which is null on the logout and refused-session paths.
     */
    public interface LoginCallback {
        void onSuccess();
        void onError(String error);
    }

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls get the
     * same object.
     */
    private static LoginManager instance = null;
    /**
     * Request currently running for this manager; it is set when a login or refresh starts and is
     * reset to null by finishLogin and by the error paths.
     */
    private Request<JSONObject> pendingRequest;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Falls back to the localized authentication-error text when error is null. It then shows that
     * text in a dialog, broadcasts a logout and passes the same text to the callback.
     */
    private void showLoginError(Activity activity, String error, LoginCallback loginCallback) {
        Context context = activity.getApplicationContext();
        String errorMessage = error != null
                ? error
                : LanguageManager.getInstance().getString(context,"login_errror_authenticate");

        // Any exception from building or showing the dialog is dropped, so the broadcast and
        // callback below still run.
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(LanguageManager.getInstance().getString(context,"dialog_error"))
                    .setMessage(errorMessage)
                    .setPositiveButton(LanguageManager.getInstance().getString(context,"dialog_ok"), null)
                    .create()
                    .show();
        } catch (Exception e) {
        }

        Intent intent = new Intent("BicingLoginNotificationFilter");
        intent.putExtra("message", "BicingDidLogOutNotification");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (loginCallback != null) {
            loginCallback.onError(errorMessage);
        }
    }

    /**
     * premium travels inside ContextCallback, refreshLogin decides whether refresh failures show a
     * dialog, and updatePushTopics and refreshUser are only forwarded to refreshTokenIfNeeded.
     */
    public void logIn(Activity activity, LoginCallback loginCallback, boolean premium, boolean refreshLogin, boolean updatePushTopics, boolean refreshUser) {

        Context context = activity.getApplicationContext();
        // The error lambda may run after the activity is gone; a weak reference lets the activity
        // be collected, and the lambda then skips its dialogs.
        final WeakReference<Activity> contextWeakReference = new WeakReference<>(activity);

        // Listeners hear about the attempt before any token is read or request made.
        Intent intent = new Intent("BicingLoginNotificationFilter");
        intent.putExtra("message", "BicingWillLogInNotification");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // try to refresh if tokens available
        String refreshToken = context.getSharedPreferences("Keychain", Context.MODE_PRIVATE).getString("refreshtoken", null);
        // An empty string counts as no token, the same as a missing key.
        if (refreshToken != null && refreshToken.length() > 0) {

            // ContextCallback carries success with premium, the application context and the
            // callback; the lambda below handles failure.
            pendingRequest = BicingApi.getInstance(context).refreshTokenIfNeeded(
                    activity,
                    refreshToken,
                    updatePushTopics,
                    refreshUser,
                    new ContextCallback(this, premium, context, loginCallback),
                    (isAuthError, errorMessage, error) -> {
                        // Every refresh failure announces a logout, whether or not a dialog
                        // follows.
                        Intent loginIntent = new Intent("BicingLoginNotificationFilter");
                        loginIntent.putExtra("message", "BicingDidLogOutNotification");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);

                        Activity weakActivity = contextWeakReference.get();
                        // Dialogs appear only when refreshLogin is true and the activity is still
                        // alive; auth errors get a notice, other errors a server-error message.
                        if (refreshLogin && weakActivity != null) {
                            if (!isAuthError) {
                                try {
                                    new AlertDialog.Builder(weakActivity)
                                            .setTitle(LanguageManager.getInstance().getString(context,"dialog_error"))
                                            .setMessage(LanguageManager.getInstance().getString(weakActivity,"error_servererror"))
                                            .setPositiveButton(LanguageManager.getInstance().getString(context,"dialog_ok"), null)
                                            .create()
                                            .show();
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    new AlertDialog.Builder(weakActivity)
                                            .setTitle(LanguageManager.getInstance().getString(context,"dialog_notice"))
                                            .setMessage(LanguageManager.getInstance().getString(weakActivity,"login_errror_authenticate"))
                                            .setPositiveButton(LanguageManager.getInstance().getString(context,"dialog_ok"), null)
                                            .create()
                                            .show();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // Only an auth error drops the stored refresh token; any other failure
                        // keeps it for the next attempt.
                        if (isAuthError) {
                            KeychainStore.saveRefreshToken(context, null);
                        }

                        if (loginCallback != null) {
                            loginCallback.onError(errorMessage);
                        }

                        pendingRequest = null;
                    });
        } else {
            // With no usable refresh token, the user name is kept and the stored secret is dropped
            // before the API logout and onError(null). No dialog is shown, and pendingRequest is
            // left untouched.
            String username = context
                    .getSharedPreferences("Keychain", Context.MODE_PRIVATE)
                    .getString("userlogin", null);
            KeychainStore.saveCredentials(context, username, null);
            BicingApi.getInstance(context).logout(context);
            if (loginCallback != null) {
                loginCallback.onError(null);
            }
        }
    }

    public UserSession getSession(Context context) {
        return BicingApi.getInstance(context).getPlayer();
    }

    /**
     * session must be non-null. With premium true, a session that is not playing is refused: a
     * logout is broadcast, onError(null) is called and refreshToken is not saved. With premium
     * false, any session takes the other branch, where refreshToken is stored before the
     * did-log-in broadcast and onSuccess.
     */
    public void finishLogin(boolean premium, Context context, LoginCallback loginCallback, UserSession session, String refreshToken) {
        if (!session.isPlaying() && premium) {
            Intent intent = new Intent("BicingLoginNotificationFilter");
            intent.putExtra("message", "BicingDidLogOutNotification");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (loginCallback != null) {
                loginCallback.onError(null);
            }
        } else {
            KeychainStore.saveRefreshToken(context, refreshToken);

            Intent intent = new Intent("BicingLoginNotificationFilter");
            intent.putExtra("message", "BicingDidLogInNotification");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (loginCallback != null) {
                loginCallback.onSuccess();
            }
        }
        // Both branches end the flow, so the request reference is released.
        pendingRequest = null;
    }

    /**
     * A null refreshToken is treated as failure and shows the generic authentication error.
     * Otherwise the credentials are stored first, then logIn runs with premium false, refreshLogin
     * true, updatePushTopics false and refreshUser true.
     */
    public void saveCredentialsAndLogIn(Context context, String username, Activity activity, LoginCallback loginCallback, String refreshToken) {
        if (refreshToken != null) {
            KeychainStore.saveCredentials(context, username, refreshToken);
            logIn(activity, loginCallback, false, true, false, true);
        } else { // no refresh token
            showLoginError(activity, null, loginCallback);
            pendingRequest = null;
        }
    }

    /**
     * A null error falls back to the generic localized authentication message inside
     * showLoginError.
     */
    public void onRequestError(Activity activity, LoginCallback loginCallback, String error, VolleyError volleyError) {
        showLoginError(activity, error, loginCallback);
        pendingRequest = null;
    }

    public Request<JSONObject> register(Activity activity, String username, String password, LoginCallback loginCallback) {
        // reset the stored password, keeping the user name
        Context context = activity.getApplicationContext();
        // The saved user name is read back and rewritten with a null secret, so the username
        // argument does not replace it at this step.
        String savedUsername = context
                .getSharedPreferences("Keychain", Context.MODE_PRIVATE)
                .getString("userlogin", null);
        KeychainStore.saveCredentials(context, savedUsername, null);

        // DialogCallback gets the typed username and the activity, ActivityCallback gets the
        // activity and callback, and both get this manager.
        pendingRequest = BicingApi.getInstance(context).login(
                context,
                username,
                password,
                new DialogCallback(this, context, username, activity, loginCallback),
                new ActivityCallback(this, activity, loginCallback));

        // The returned request is the same object held in pendingRequest.
        return pendingRequest;
    }
}
