/*
 * Runnable that shows the profile tip overlay once. It reads a boolean flag from the default
 * SharedPreferences and clears it before showing anything, so the tip is offered at most once. It
 * then adds a TipsFragment over the activity content unless a fragment tagged tipsFragment is
 * already attached.
 */
package cat.bcn.bicingjoc.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.TipData;

public final class ProfileTipRunnable implements Runnable {
   public final ProfileFragment fragment;

   public ProfileTipRunnable(ProfileFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
         String tipKey = "profiletip20201209";
         // A missing key defaults to true, so the tip is offered on the first run.
         boolean showTip = prefs.getBoolean(tipKey, true);
         if (showTip) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("profiletip20201209", false);
            // apply writes in the background; the flag is cleared even if the tip cannot be added
            // below.
            editor.apply();
            // Looks up the host again and skips the tip if the fragment no longer has an activity.
            FragmentActivity tipActivity = fragment.getActivity();
            if (tipActivity != null) {
               TipData[] tips = new TipData[]{new TipData("profiletip0_title", "profiletip0_description", R.drawable.profile_tip_image)};
               androidx.fragment.app.FragmentManager fragmentManager = tipActivity.getSupportFragmentManager();
               Fragment existing = fragmentManager.findFragmentByTag("tipsFragment");
               // The tipsFragment tag is shared with other screens' tips, so a second overlay is
               // never stacked on one already showing.
               if (existing == null) {
                  androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                  transaction.add(android.R.id.content, TipsFragment.newInstance(tips), "tipsFragment");
                  // commitAllowingStateLoss lets the add go through even after the activity saved
                  // its state, at the cost of the overlay not being restored with it.
                  transaction.commitAllowingStateLoss();
               }
            }
         }
      }

   }
}
