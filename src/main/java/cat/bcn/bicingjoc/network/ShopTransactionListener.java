package cat.bcn.bicingjoc.network;

import c.a.a.a.a_2;
import c.a.b.q;

import cat.bcn.bicingjoc.model.ApiResult;
import cat.bcn.bicingjoc.ui.DialogCallback;

import org.json.JSONObject;

/**
 * instance of {@link q.b_2}
 */
public final class ShopTransactionListener implements q.b_2 {

    public final BicingApi.BuyItemListener callback;

    public ShopTransactionListener(BicingApi.BuyItemListener callback) {

        this.callback = callback;
    }

    @Override
    public final void f(Object o) {
        DialogCallback callback = (DialogCallback) ShopTransactionListener.this.callback;
        JSONObject response = (JSONObject) o;

        ApiResult transaction = new ApiResult();
        transaction.setSuccess(!response.has("errorMessage"));
        try {
            if (transaction.isSuccess()) {
                if (response.has("productId")) {
                    // read but not kept
                    response.getString("productId");
                }
                if (response.has("currentPoints")) {
                    transaction.setCurrentPoints(response.getInt("currentPoints"));
                }
                if (response.has("purchasedDescription")) {
                    transaction.setMessage(response.getString("purchasedDescription"));
                }
            } else {
                transaction.setMessage(response.getString("errorMessage"));
            }
        } catch (Exception e) {
            a_2.h("Error parsing ShopTransaction: ", e);
        }

        callback.activity.onShopTransaction(callback.dialog, callback.item, callback.view, transaction);
    }
}
