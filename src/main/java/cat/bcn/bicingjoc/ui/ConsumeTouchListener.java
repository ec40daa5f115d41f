/*
 * Touch listener that swallows every touch event, shared as a single instance.
 */
package cat.bcn.bicingjoc.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

  public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

  private ConsumeTouchListener() {}

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning true marks each event as consumed.
    return true;
  }
}
