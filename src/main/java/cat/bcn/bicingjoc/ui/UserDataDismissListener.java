package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

/**
 * Dialog listener that takes no action
 */
public final class UserDataDismissListener implements DialogInterface.OnClickListener {

    /**
     * AlertDialog buttons close the dialog themselves, so this handler stays empty.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

    // Hidden constructor
    private UserDataDismissListener() {
    }

    // Singleton instance
    public static final UserDataDismissListener INSTANCE = new UserDataDismissListener();
}
