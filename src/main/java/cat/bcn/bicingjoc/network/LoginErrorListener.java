/*
 * Turns a failed login request into a localized message for the login callback. A 4xx status means
 * wrong credentials, and any other failure, including one with no network response, counts as a
 * server error. The original VolleyError is passed along with the message.
 */
package cat.bcn.bicingjoc.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * instance of {@link Response.ErrorListener}
 */
public final class LoginErrorListener implements Response.ErrorListener {

    public final Context context;
    public final BicingApi.LoginErrorListener callback;

    public LoginErrorListener(Context context,
                              BicingApi.LoginErrorListener callback) {

        this.context = context;
        this.callback = callback;
    }

    /**
     * Reports client errors (4xx) as wrong credentials and anything else
     * as a server error, with the localized message.
     *
     * @param error ;
     */
    @Override
    public final void onErrorResponse(VolleyError error) {

        // A null networkResponse skips the status check and falls through to the server-error
        // message.
        if (error.networkResponse != null) {
            // Example: 401 or 404 gives the credentials message, while 302 or 500 gives the
            // server-error message.
            if (error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                String localizedString = LanguageManager.getInstance().getString(context, "login_erorr_userpassword");
                callback.onResult(localizedString, error);
                // Returning here stops the server-error message from also being sent, so the
                // callback runs once per error.
                return;
            }
        }
        String localizedString = LanguageManager.getInstance().getString(context, "error_servererror");
        callback.onResult(localizedString, error);
    }
}
