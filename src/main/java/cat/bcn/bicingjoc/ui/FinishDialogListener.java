/*
 * Finishes the notification dialog activity whenever any dialog button wired to this listener is
 * pressed, regardless of which button.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

/**
 * Listener that finishes the notification dialog activity
 */
public final class FinishDialogListener implements DialogInterface.OnClickListener {
    public final NotificationDialogActivity activity;

    public FinishDialogListener(final NotificationDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The activity given to the constructor must be non-null here.
        this.activity.finish();
    }
}
