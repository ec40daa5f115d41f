package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

/**
 * Dialog listener that takes no action
 */
public final class ConditionsDialogListener implements DialogInterface.OnClickListener {

    /**
     * AlertDialog buttons dismiss the dialog on their own, so an empty handler just closes it.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

    // Hide the constructor
    private ConditionsDialogListener() {
    }

    // Singleton instance
    public static final ConditionsDialogListener INSTANCE = new ConditionsDialogListener();
}
