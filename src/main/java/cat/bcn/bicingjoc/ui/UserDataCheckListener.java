package cat.bcn.bicingjoc.ui;

import android.widget.CompoundButton;

/**
 * Listener called when the user checks the acceptance of the conditions
 */
public final class UserDataCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final UserDataActivity.UserDataAdapter outer;

    public UserDataCheckListener(final UserDataActivity.UserDataAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        this.outer.activity.conditionsAccepted = checked;
    }
}
