package cat.bcn.bicingjoc.ui;

import cat.bcn.bicingjoc.network.BicingApi;

/**
 * Points breakdown listener bound to the purchased activity
 */
public final class PurchasedEventListener implements BicingApi.PointsBreakdownListener {
    public final PurchasedActivity activity;

    /**
     * Keeps the purchased activity for the points breakdown listener.
     */
    public PurchasedEventListener(final PurchasedActivity activity) {
        this.activity = activity;
    }
}
