package cat.bcn.bicingjoc.network;

import c.a.b.q;

import cat.bcn.bicingjoc.model.PendingRedemptions;

import org.json.JSONObject;

public final class RedemptionsListener implements q.b_2 {

    public final BicingApi.SyncListener callback;

    public RedemptionsListener(BicingApi.SyncListener callback) {

        this.callback = callback;
    }

    @Override
    public final void f(Object response) {

        final PendingRedemptions result = ResponseParser.parsePendingRedemptions((JSONObject) response);

        PurchaseContext context = (PurchaseContext) RedemptionsListener.this.callback;

        context.service.onPendingRedemptions(context.context, context.callback, result);
    }
}
