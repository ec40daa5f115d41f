package cat.bcn.bicingjoc.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Redeem callback that opens RedeemPointsFragment for the redeemed point count. It replaces the
 * whole activity content with slide animations and adds a back-stack entry, so Back returns to the
 * previous screen.
 */
public final class RedeemNavigationListener implements BicingApi.RedeemListener {
   public final MyStationFragment fragment;

   public RedeemNavigationListener(MyStationFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onRedeemed(int points) {
      MyStationFragment fragment = this.fragment;
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
         Fragment redeemFragment = RedeemPointsFragment.newInstance(points);
         // The new fragment's target is the station fragment's own target when one is set, else
         // the station fragment itself.
         redeemFragment.setTargetFragment(fragment.getTargetFragment() != null ? fragment.getTargetFragment() : fragment, 0);
         androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
         transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
         // replace removes whatever fragments sit in android.R.id.content; popping the back-stack
         // entry brings them back.
         transaction.replace(android.R.id.content, redeemFragment, "RedeemPoints");
         transaction.addToBackStack(null);
         transaction.commitAllowingStateLoss();
      }

   }
}
