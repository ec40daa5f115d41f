/*
 * Holds the shop fragment, its dialog, the hosting activity and a language helper as final fields,
 * fixed at construction, in an object that serves as the API's buy-item listener.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * Buy item callback bound to the shop fragment and its dialog
 */
public final class DialogCallback implements BicingApi.BuyItemListener {

    public final ShopFragment fragment;
    public final AlertDialog dialog;
    public final FragmentActivity activity;
    public final LanguageManager helper;

    /**
     * All four references are stored as given; none is checked for null.
     */
    public DialogCallback(final ShopFragment fragment, final AlertDialog dialog,
                          final FragmentActivity activity, final LanguageManager helper) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.activity = activity;
        this.helper = helper;
    }
}
