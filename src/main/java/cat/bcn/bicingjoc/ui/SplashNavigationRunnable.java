/*
 * Runnable that leaves the splash screen for a target activity. The target starts in a fresh task
 * with no transition animation, then the splash activity finishes.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;

public final class SplashNavigationRunnable implements Runnable {
  public final SplashActivity activity;
  public final Class targetClass;

  public SplashNavigationRunnable(SplashActivity activity, Class targetClass) {
    this.activity = activity;
    this.targetClass = targetClass;
  }

  @Override
  public final void run() {
    Intent intent = new Intent(activity, targetClass);
    // NEW_TASK together with CLEAR_TASK removes the splash from the back stack; NO_ANIMATION
    // suppresses the transition.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);
    activity.finish();
  }
}
