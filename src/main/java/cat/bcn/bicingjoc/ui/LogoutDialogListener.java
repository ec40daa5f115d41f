/*
 * On any logout dialog button press, calls the login manager's logIn with a null second argument
 * and fixed flags, then finishes the activity.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.model.LoginManager;

/**
 * Listener used in the logout dialog
 */
public final class LogoutDialogListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public LogoutDialogListener(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        LoginManager.getInstance().logIn(activity, null, true, false,
                false, false);
        // The activity is finished only after logIn has been handed it.
        activity.finish();
    }
}
