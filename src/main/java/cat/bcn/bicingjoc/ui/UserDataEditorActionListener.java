/*
 * Hides the soft keyboard through the adapter's activity when the editor action is next, and
 * always returns false so the default handling of the action still runs.
 */
package cat.bcn.bicingjoc.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cat.bcn.bicingjoc.utils.Utils;

/**
 * Listener called when an editor action is triggered on the user data form
 */
public final class UserDataEditorActionListener implements TextView.OnEditorActionListener {
    public final UserDataActivity.UserDataAdapter adapter;

    public UserDataEditorActionListener(final UserDataActivity.UserDataAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        // Other actions, such as done, leave the keyboard as is.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            String tag = UserDataActivity.TAG;
            Utils.hideKeyboard(this.adapter.activity);
        }
        return false;
    }
}
