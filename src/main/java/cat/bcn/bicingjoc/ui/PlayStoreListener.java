package cat.bcn.bicingjoc.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for the button used to open Google Play for the Smou app
 */
public final class PlayStoreListener implements DialogInterface.OnClickListener {

    public final MoreOptionsFragment fragment;

    public PlayStoreListener(final MoreOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=cat.bcn.smoubcn"));
            // Pinning the Play Store package stops any browser fallback. Without the store,
            // startActivity throws, and the catch below ignores it.
            intent.setPackage("com.android.vending");
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Google Play is not available, nothing to open
        }
    }
}
