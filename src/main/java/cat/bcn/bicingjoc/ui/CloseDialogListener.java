package cat.bcn.bicingjoc.ui;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int unused = ShopFragment.NO_FILTER;
    }

    private CloseDialogListener() {
    }

    static {
        CloseDialogListener instance = new CloseDialogListener();
        INSTANCE = instance;
    }


}
