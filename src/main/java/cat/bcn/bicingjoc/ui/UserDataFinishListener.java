/*
 * Dialog-button listener that closes UserDataActivity with RESULT_OK whichever button it is
 * attached to.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class UserDataFinishListener implements DialogInterface.OnClickListener {
   public final UserDataActivity activity;

   public UserDataFinishListener(UserDataActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The result is set first, because a result set after finish does not reach the caller.
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
   }
}
