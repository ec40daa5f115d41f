/*
 * On click, launches the Smou app if the package manager can resolve a launch intent for its
 * package; otherwise shows a localized notice dialog whose positive button opens the Play Store
 * page through PlayStoreListener and whose negative button just closes it.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * Listener for the button used to start the Smou app
 */
public final class SmouAppButtonListener implements View.OnClickListener {

    public final MoreOptionsFragment fragment;
    public final LanguageManager helper;

    public SmouAppButtonListener(final MoreOptionsFragment fragment, final LanguageManager helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public final void onClick(final View view) {
        final Activity callerActivity = fragment.getActivity();

        if (callerActivity != null) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which selects the dialog branch.
            final Intent smouWalletIntent = callerActivity.getPackageManager().getLaunchIntentForPackage("cat.bcn.smoubcn");

            if (smouWalletIntent != null) {
                callerActivity.startActivity(smouWalletIntent);
            } else {
                // All four dialog strings are looked up by key through the language helper at
                // click time.
                new AlertDialog.Builder(callerActivity)
                        .setTitle(helper.getString(callerActivity, "dialog_notice"))
                        .setMessage(helper.getString(callerActivity, "moreoptions_smouapp_notavailable"))
                        .setPositiveButton(helper.getString(callerActivity, "moreoptions_smouapp_install"), new PlayStoreListener(fragment))
                        .setNegativeButton(helper.getString(callerActivity, "dialog_cancel"), null)
                        .create()
                        .show();
            }
        }
    }
}
