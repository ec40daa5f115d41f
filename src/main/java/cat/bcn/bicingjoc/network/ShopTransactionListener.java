/*
 * Turns a shop purchase response into an ApiResult and reports it through the fragment held by the
 * DialogCallback, together with that callback's dialog, activity and helper. Success means only
 * that the response has no errorMessage key.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;
import com.app.util.log.ErrorLog;

import cat.bcn.bicingjoc.model.ApiResult;
import cat.bcn.bicingjoc.ui.DialogCallback;

import org.json.JSONObject;

/**
 * instance of {@link Response.Listener}
 */
public final class ShopTransactionListener implements Response.Listener<JSONObject> {

    public final BicingApi.BuyItemListener callback;

    public ShopTransactionListener(BicingApi.BuyItemListener callback) {

        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // The BuyItemListener given must be a DialogCallback, otherwise this cast throws.
        DialogCallback callback = (DialogCallback) ShopTransactionListener.this.callback;

        ApiResult transaction = new ApiResult();
        // Example: {"errorMessage":"x"} gives success false with message x, and
        // {"currentPoints":120} gives success true with 120 points and no message.
        transaction.setSuccess(!response.has("errorMessage"));
        try {
            if (transaction.isSuccess()) {
                if (response.has("productId")) {
                    // read but not kept
                    response.getString("productId");
                }
                if (response.has("currentPoints")) {
                    transaction.setPoints(response.getInt("currentPoints"));
                }
                if (response.has("purchasedDescription")) {
                    transaction.setMessage(response.getString("purchasedDescription"));
                }
            } else {
                transaction.setMessage(response.getString("errorMessage"));
            }
        } catch (Exception e) {
            // A parse failure is logged, and the partly filled result is still delivered below.
            ErrorLog.log("Error parsing ShopTransaction: ", e);
        }

        callback.fragment.onPurchaseFinished(callback.dialog, callback.activity, callback.helper, transaction);
    }
}
