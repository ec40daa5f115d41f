/*
 * Dialog click handler that ignores which button was pressed and logs out through the shared
 * BicingApi instance, using the activity it was built with.
 */
package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.network.BicingApi;

public final class DialogActivityClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BicingApi.getInstance(activity).logout(activity);
    }

    public DialogActivityClickListener(FragmentActivity activity) {
        this.activity = activity;
    }
}
