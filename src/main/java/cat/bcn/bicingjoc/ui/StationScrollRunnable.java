/*
 * Runnable that passes a stored offset and callback to DockBikesFragment.animateBarOffset, so the
 * call can be used as an animation end action.
 */
package cat.bcn.bicingjoc.ui;

public final class StationScrollRunnable implements Runnable {
  public final DockBikesFragment fragment;
  public final int offsetY;
  public final Runnable onComplete;

  public StationScrollRunnable(DockBikesFragment fragment, int offsetY, Runnable onComplete) {
    this.fragment = fragment;
    this.offsetY = offsetY;
    this.onComplete = onComplete;
  }

  @Override
  public final void run() {
    fragment.animateBarOffset(offsetY, onComplete);
  }
}
