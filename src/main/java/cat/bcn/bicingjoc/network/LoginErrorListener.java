package cat.bcn.bicingjoc.network;

import android.content.Context;

import c.a.b.q;
import c.a.b.u;

import cat.bcn.bicingjoc.model.ActivityCallback;
import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * instance of {@link q.a_2}
 */
public final class LoginErrorListener implements q.a_2 {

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
    public final void a(u error) {

        Context context = this.context;
        BicingApi.LoginErrorListener callback = this.callback;

        if (error.b != null) {
            if (error.b.a >= 400 && error.b.a < 500) {
                String localizedString = LanguageManager.getInstance().getString(context, "login_erorr_userpassword");
                ((ActivityCallback) callback).onResult(localizedString, error);
                return;
            }
        }
        String localizedString = LanguageManager.getInstance().getString(context, "error_servererror");
        ((ActivityCallback) callback).onResult(localizedString, error);
    }
}
