/*
 * Login callback for a profile refresh. On success or error alike, it hides the fragment's spinner
 * and redraws from the current session; the error message is not shown.
 */
package cat.bcn.bicingjoc.ui;

import androidx.annotation.NonNull;

import cat.bcn.bicingjoc.model.LoginManager;

class ProfileUpdateCallback implements LoginManager.LoginCallback {

  @NonNull
  final ProfileFragment profileFragment;

  ProfileUpdateCallback(@NonNull ProfileFragment profileFragment) {
    this.profileFragment = profileFragment;
  }

  @Override
  public void onSuccess() {
    profileFragment.showLoading(false);
    profileFragment.refreshContent();
  }

  @Override
  public void onError(String message) {
    profileFragment.showLoading(false);
    profileFragment.refreshContent();
  }
}
