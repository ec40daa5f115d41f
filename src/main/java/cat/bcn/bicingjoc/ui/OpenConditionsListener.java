/*
 * Starts the conditions activity from the options fragment when the bound view is clicked,
 * skipping the click if the fragment is detached.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Listener for the button that opens the conditions
 */
public final class OpenConditionsListener implements View.OnClickListener {
    public final MoreOptionsFragment fragment;

    public OpenConditionsListener(final MoreOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final FragmentActivity callerActivity = fragment.getActivity();

        if (callerActivity != null) {
            // The caller activity serves only as the context for the explicit intent; the fragment
            // launches it.
            final Intent conditionsActivity = new Intent(callerActivity, ConditionsActivity.class);
            fragment.startActivity(conditionsActivity);
        }
    }
}
