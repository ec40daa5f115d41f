/*
 * On click, asks the forced update manager to show its rate dialog on the hosting activity,
 * passing null and true as the other two arguments.
 */
package cat.bcn.bicingjoc.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.utils.ForcedUpdateManager;

/**
 * Listener called when the user clicks on the review button
 */
public final class ShowPurchaseListener implements View.OnClickListener {
    public final MoreOptionsFragment fragment;

    public ShowPurchaseListener(final MoreOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final FragmentActivity callerActivity = fragment.getActivity();
        // Skipped when the fragment is detached, since the dialog needs an activity.
        if (callerActivity != null) {
            ForcedUpdateManager.getInstance().showRateDialog(callerActivity, null, true);
        }
    }
}
