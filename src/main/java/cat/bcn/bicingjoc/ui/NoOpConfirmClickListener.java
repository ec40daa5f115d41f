/*
 * Dialog button listener, shared through one stateless instance, whose click does nothing, so only
 * the dialog's default button handling applies.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class NoOpConfirmClickListener implements DialogInterface.OnClickListener {
  public static final NoOpConfirmClickListener INSTANCE = new NoOpConfirmClickListener();

  private NoOpConfirmClickListener() {
    super();
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    // No-op
  }
}
