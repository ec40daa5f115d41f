package cat.bcn.bicingjoc.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cat.bcn.bicingjoc.utils.Utils;

/**
 * Listener called when an editor action is triggered on the user data form
 */
public final class UserDataEditorActionListener implements TextView.OnEditorActionListener {
    public final UserDataActivity.UserDataAdapter outer;

    public UserDataEditorActionListener(final UserDataActivity.UserDataAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            String tag = UserDataActivity.TAG;
            Utils.hideKeyboard(this.outer.activity);
        }
        return false;
    }
}
