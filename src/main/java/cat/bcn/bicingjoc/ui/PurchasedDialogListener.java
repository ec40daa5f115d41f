package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

/**
 * Dialog listener that takes no action
 */
public final class PurchasedDialogListener implements DialogInterface.OnClickListener {

    /**
     * AlertDialog buttons dismiss the dialog themselves, so this handler has nothing to add.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

    // Hide the constructor
    private PurchasedDialogListener() {
    }

    // The one and only instance of this listener
    public static final PurchasedDialogListener INSTANCE = new PurchasedDialogListener();
}
