/*
 * Starts the about activity from the options fragment when the bound view is clicked, as long as
 * the fragment is still attached.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Listener for the button that opens the about page
 */
public final class OpenAboutListener implements View.OnClickListener {
    public final MoreOptionsFragment fragment;

    public OpenAboutListener(final MoreOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final FragmentActivity callerActivity = fragment.getActivity();

        // A detached fragment has no activity to build the intent from, so the click is ignored.
        if (callerActivity != null) {
            final Intent aboutActivity = new Intent(callerActivity, AboutActivity.class);
            fragment.startActivity(aboutActivity);
        }
    }
}
