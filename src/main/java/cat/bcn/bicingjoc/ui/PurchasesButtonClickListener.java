/*
 * Click handler for a ProfileFragment that opens PurchasedActivity from the fragment's host,
 * passing false under the kIsInPurchasesModeParam extra.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class PurchasesButtonClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity returns null while the fragment is detached, so a click in that state does
        // nothing.
        if (activity != null) {
            Intent purchasesIntent = new Intent(activity, PurchasedActivity.class);
            purchasesIntent.putExtra("kIsInPurchasesModeParam", false);
            fragment.startActivity(purchasesIntent);
        }
    }

    public PurchasesButtonClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }
}
