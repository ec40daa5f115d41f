package cat.bcn.bicingjoc.ui;

import android.widget.CompoundButton;

/**
 * Listener called when the user checks the acceptance of the conditions
 */
public final class UserDataCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final UserDataActivity.UserDataAdapter adapter;

    public UserDataCheckListener(final UserDataActivity.UserDataAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        // Writes straight into the activity's field, which follows every toggle, both on and off.
        this.adapter.activity.conditionsAccepted = checked;
    }
}
