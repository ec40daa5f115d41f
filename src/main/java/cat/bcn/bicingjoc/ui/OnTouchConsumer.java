/*
 * Touch listener shared as one instance that returns true for every event, so the view's own touch
 * handling never runs.
 */
package cat.bcn.bicingjoc.ui;

import android.view.MotionEvent;
import android.view.View;

public final class OnTouchConsumer implements View.OnTouchListener {
  public static final OnTouchConsumer INSTANCE = new OnTouchConsumer();

  private OnTouchConsumer() {
    super();
  }

  @Override
  public final boolean onTouch(View ignored, MotionEvent event) {
    // Consumes every touch event
    return true;
  }
}
