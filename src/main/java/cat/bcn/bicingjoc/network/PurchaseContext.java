/*
 * Carries the service, the Android context and the pending-redemptions callback together as one
 * SyncListener, so RedemptionsListener can cast it back and read all three.
 */
package cat.bcn.bicingjoc.network;

import android.content.Context;

public final class PurchaseContext implements BicingApi.SyncListener {

    public final Context context;
    public final BicingApi.PendingRedemptionsListener callback;
    public final BicingApi service;

    public PurchaseContext(BicingApi service, Context context, BicingApi.PendingRedemptionsListener callback) {
        this.service = service;
        this.context = context;
        this.callback = callback;
    }
}
