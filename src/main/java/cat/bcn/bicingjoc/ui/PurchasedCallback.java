package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Purchases callback bound to the purchased activity
 */
public final class PurchasedCallback implements BicingApi.PurchasesListener {
    public final PurchasedActivity activity;

    /**
     * Keeps the purchased activity for the purchases listener.
     */
    public PurchasedCallback(final PurchasedActivity activity) {
        this.activity = activity;
    }
}
