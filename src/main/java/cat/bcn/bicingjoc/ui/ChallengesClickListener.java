/*
 * Launches ChallengesActivity with an explicit intent built from the held ProfileFragment's
 * activity, and the fragment itself starts it, so this relies on the fragment being attached when
 * the click arrives.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;


/**
 * Opens the challenges screen from the profile.
 */
public final class ChallengesClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ChallengesClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), ChallengesActivity.class));
    }
}
