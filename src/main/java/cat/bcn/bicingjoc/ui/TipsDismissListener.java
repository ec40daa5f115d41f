/*
 * Closes the tip overlay on click by finding the fragment tagged tipsFragment in the given
 * TipsFragment's activity and removing it in a new transaction.
 */
package cat.bcn.bicingjoc.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class TipsDismissListener implements View.OnClickListener {
    public final TipsFragment fragment;

    public TipsDismissListener(final TipsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            // Looks the overlay up by tag; if no tip is showing or the fragment has no activity,
            // the click does nothing.
            Fragment theFragment = fragmentManager.findFragmentByTag("tipsFragment");
            if (theFragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(theFragment);
                ft.commit();
            }
        }
    }

}
