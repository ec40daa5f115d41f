/*
 * Dialog button listener that ignores every click; it holds no state, so callers share its single
 * instance.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

  private NoOpDialogClickListener() {
    super();
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    // No-op
  }
}
