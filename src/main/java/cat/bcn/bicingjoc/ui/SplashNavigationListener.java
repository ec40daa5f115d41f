/*
 * Login callback for the splash screen. On success it schedules navigation to MainTabActivity
 * unless the splash has been marked cancelled; onError takes no action.
 */
package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.model.LoginManager;

class SplashNavigationListener implements LoginManager.LoginCallback {
   final SplashActivity activity;

   SplashNavigationListener(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(String message) {
   }

   @Override
   public void onSuccess() {
      if (!this.activity.cancelled) {
         SplashActivity.scheduleNavigation(this.activity, MainTabActivity.class);
      }
   }
}
