/*
 * View click listener that opens ContestsActivity from the held profile fragment, using the
 * fragment's activity as the intent's context.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

public final class ContestsClickListener implements View.OnClickListener {
   public final ProfileFragment fragment;

   public ContestsClickListener(ProfileFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      fragment.startActivity(new Intent(fragment.getActivity(), ContestsActivity.class));
   }
}
