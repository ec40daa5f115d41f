/*
 * Touch listener shared as one instance that reports every event as consumed, so the attached view
 * never handles touches itself.
 */
package cat.bcn.bicingjoc.ui;

import android.view.MotionEvent;
import android.view.View;

public final class OnTouchSwallower implements View.OnTouchListener {
  public static final OnTouchSwallower INSTANCE = new OnTouchSwallower();

  private OnTouchSwallower() {
    super();
  }

  @Override
  public final boolean onTouch(View ignored, MotionEvent event) {
    // Consumes every touch event
    return true;
  }
}
