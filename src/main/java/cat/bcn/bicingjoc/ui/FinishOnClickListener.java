/*
 * Dialog-button listener that finishes the held ChallengesActivity when clicked, closing that
 * screen whichever button it is attached to.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
   public final ChallengesActivity activity;

   public FinishOnClickListener(ChallengesActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
