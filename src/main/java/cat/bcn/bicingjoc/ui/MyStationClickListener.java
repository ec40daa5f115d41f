/*
 * Opens the home-station screen for the logged-in user when the bound view is clicked, passing the
 * station and an explanation-mode flag as intent extras.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.UserSession;

/**
 * Listener for the button that opens the user's home station
 */
public final class MyStationClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;
    public final Context context;

    public MyStationClickListener(final ProfileFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {

        final FragmentActivity callerActivity = this.fragment.getActivity();
        // The session is read fresh on every click, so a logout or station change since
        // construction is seen.
        final UserSession session = LoginManager.getInstance().getSession(this.context);

        // Don't open anything if we don't have a home station
        if (callerActivity != null && session != null && session.getHomeStation() != null) {
            final Intent intent = new Intent(this.fragment.getActivity(), MyStationActivity.class);
            // The receiving activity must read the same extra keys: kMyStation_Param for the
            // station and kIsInExplanationMode_Param, here always true.
            intent.putExtra("kMyStation_Param", session.getHomeStation());
            intent.putExtra("kIsInExplanationMode_Param", true);
            this.fragment.startActivity(intent);
        }
    }
}
