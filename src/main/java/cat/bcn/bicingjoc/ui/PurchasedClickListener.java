/*
 * View click listener that opens PurchasedActivity from the more-options fragment, passing
 * kIsInPurchasesModeParam as false.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class PurchasedClickListener implements View.OnClickListener {
   public final MoreOptionsFragment fragment;

   public PurchasedClickListener(MoreOptionsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      FragmentActivity activity = fragment.getActivity();
      // Skipped when the fragment has no host activity, since the intent needs it as context.
      if (activity != null) {
         Intent intent = new Intent(activity, PurchasedActivity.class);
         intent.putExtra("kIsInPurchasesModeParam", false);
         fragment.startActivity(intent);
      }

   }
}
