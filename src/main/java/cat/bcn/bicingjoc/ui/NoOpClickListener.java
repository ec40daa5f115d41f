/*
 * Shared, stateless dialog button listener that does nothing, so pressing its button only triggers
 * the dialog's own dismissal.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
