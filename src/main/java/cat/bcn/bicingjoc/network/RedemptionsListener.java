/*
 * Parses pending redemptions from the response and passes them back to the service's
 * onPendingRedemptions, together with the context and callback stored in the PurchaseContext.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;

import cat.bcn.bicingjoc.model.PendingRedemptions;

import org.json.JSONObject;

public final class RedemptionsListener implements Response.Listener<JSONObject> {

    public final BicingApi.SyncListener callback;

    public RedemptionsListener(BicingApi.SyncListener callback) {

        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {

        final PendingRedemptions result = ResponseParser.parsePendingRedemptions(response);

        // The SyncListener given must be a PurchaseContext, because the service, context and
        // callback are all read through this cast.
        PurchaseContext context = (PurchaseContext) RedemptionsListener.this.callback;

        context.service.onPendingRedemptions(context.context, context.callback, result);
    }
}
