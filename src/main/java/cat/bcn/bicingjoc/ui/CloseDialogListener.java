/*
 * Shared dialog-button listener whose handler takes no action, so a click only brings
 * AlertDialog's own dismissal of the dialog.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private CloseDialogListener() {
    }

}
