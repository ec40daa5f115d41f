/*
 * Singleton dialog-button listener with an empty handler; pressing the button only triggers the
 * dialog's own dismissal.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
   public static final DismissDialogListener INSTANCE = new DismissDialogListener();

   /**
    * Private, so INSTANCE stays the sole instance.
    */
   private DismissDialogListener() {
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
