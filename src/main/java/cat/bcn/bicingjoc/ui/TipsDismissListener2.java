package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

/**
 * Dialog listener that takes no action
 */
public final class TipsDismissListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        int headerType = RankingsFragment.HEADER_TYPE;
    }

    // Hide the constructor
    private TipsDismissListener2() {
    }

    // The one and only instance of this listener
    public static final TipsDismissListener2 INSTANCE = new TipsDismissListener2();
}
