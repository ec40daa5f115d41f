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
    ProfileFragment.getLogTag();
    profileFragment.showLoading(false);
    profileFragment.refreshContent();
  }

  @Override
  public void onError(String message) {
    ProfileFragment.getLogTag();
    profileFragment.showLoading(false);
    profileFragment.refreshContent();
  }
}
