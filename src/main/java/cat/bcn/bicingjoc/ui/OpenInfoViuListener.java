/*
 * Starts InfoViuBicingActivity from the options fragment on click; the null check on getActivity
 * makes clicks after the fragment detaches do nothing.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Listener for the button that opens the InfoViuBicing
 */
public final class OpenInfoViuListener implements View.OnClickListener {
    public final MoreOptionsFragment fragment;

    public OpenInfoViuListener(final MoreOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final FragmentActivity callerActivity = fragment.getActivity();

        if (callerActivity != null) {
            // The intent names its target class directly, needing no intent filter to resolve.
            final Intent infoViuBicingActivity = new Intent(callerActivity, InfoViuBicingActivity.class);
            fragment.startActivity(infoViuBicingActivity);
        }
    }
}
