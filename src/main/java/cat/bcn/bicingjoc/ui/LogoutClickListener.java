/*
 * View click listener that asks the user to confirm logging out in an alert dialog built on the
 * fragment's activity. Every text is looked up by key through LanguageManager. The positive button
 * hands control to a DialogActivityClickListener built from the same activity. The negative button
 * has no listener and only closes the dialog.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.utils.LanguageManager;

public final class LogoutClickListener implements View.OnClickListener {
   public final MoreOptionsFragment fragment;
   public final LanguageManager translator;

   public LogoutClickListener(MoreOptionsFragment fragment, LanguageManager translator) {
      this.fragment = fragment;
      this.translator = translator;
   }

   @Override
   public final void onClick(View view) {
      FragmentActivity activity = fragment.getActivity();
      // The fragment may be detached when the click arrives; getActivity then returns null and no
      // dialog is shown.
      if (activity != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         AlertDialog.Builder chain = builder.setTitle(translator.getString(activity, "dialog_notice"));
         String message = translator.getString(activity, "profile_logout_message");
         chain = chain.setMessage(message);
         String okText = translator.getString(activity, "dialog_ok");
         DialogInterface.OnClickListener okListener = new DialogActivityClickListener(activity);
         chain = chain.setPositiveButton(okText, okListener);
         String cancelText = translator.getString(activity, "dialog_cancel");
         chain.setNegativeButton(cancelText, null).create().show();
      }

   }
}
