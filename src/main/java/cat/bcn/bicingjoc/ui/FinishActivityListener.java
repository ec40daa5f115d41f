/*
 * Closes the activity hosting the pending redemptions fragment when the bound view is clicked.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.view.View;

/**
 * Listener for the close button that finishes the hosting activity
 */
public final class FinishActivityListener implements View.OnClickListener {

    public final PendingRedemptionsFragment fragment;

    public FinishActivityListener(final PendingRedemptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final Activity callerActivity = this.fragment.getActivity();

        // getActivity returns null once the fragment is detached, so a late click then does
        // nothing.
        if (callerActivity != null) {
            callerActivity.finish();
        }
    }
}
