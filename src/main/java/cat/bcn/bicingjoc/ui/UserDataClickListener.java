/*
 * Opens UserDataActivity for a result, with request code 2, through the profile fragment so the
 * fragment receives the result. No showRegister extra is passed, so the screen opens in edit mode.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

public final class UserDataClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.startActivityForResult(
                new Intent(this.fragment.getActivity(), UserDataActivity.class), 2
        );
    }

    public UserDataClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }
}
