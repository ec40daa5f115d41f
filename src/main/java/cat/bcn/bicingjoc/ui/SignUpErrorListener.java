/*
 * Error callback for the sign-up request that shows an error dialog on ConditionsActivity. Its OK
 * button is wired to ConditionsDialogListener.INSTANCE.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;

import com.android.volley.VolleyError;

import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;

public final class SignUpErrorListener implements BicingApi.ErrorListener {
   public final ConditionsActivity activity;

   public SignUpErrorListener(ConditionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onError(boolean status, String message, VolleyError error) {
      try {
         // Skipped while the activity is finishing, since its window may be going away. Any
         // exception from building or showing the dialog is caught and ignored.
         if (!activity.isFinishing()) {
            LanguageManager translator = LanguageManager.getInstance();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(translator.getString(activity, "dialog_error")).setMessage(translator.getString(activity, "userdata_signup_error")).setPositiveButton(translator.getString(activity, "dialog_ok"), ConditionsDialogListener.INSTANCE);
            builder.create().show();
         }
      } catch (Exception e) {
      }

   }
}
