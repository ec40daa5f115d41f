/*
 * Parses a points breakdown response into PointsEntry items, each with a description and an
 * amount, and hands the list to the activity held by the callback. The callback must be a
 * PurchasedEventListener, because it is cast to that type before use.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;
import com.app.util.log.ErrorLog;

import cat.bcn.bicingjoc.model.PointsEntry;
import cat.bcn.bicingjoc.ui.PurchasedEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * instance of {@link Response.Listener}
 */
public final class PurchasedItemsListener implements Response.Listener<JSONObject> {

    public final BicingApi.PointsBreakdownListener callback;

    public PurchasedItemsListener(BicingApi.PointsBreakdownListener callback) {

        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Passing any other PointsBreakdownListener makes this cast throw ClassCastException.
        PurchasedEventListener callback = (PurchasedEventListener) PurchasedItemsListener.this.callback;

        ArrayList<PointsEntry> results = new ArrayList<>();
        try {
            JSONArray breakdown = response.getJSONArray("breakdown");
            for (int i = 0; i < breakdown.length(); i++) {
                JSONObject entry = breakdown.getJSONObject(i);
                String description = entry.getString("description");
                // A missing or non-integer amount leaves 0 and keeps the entry, but a missing
                // description throws and ends the loop.
                int amount = 0;
                try {
                    amount = entry.getInt("amount");
                } catch (JSONException e) {
                    // a missing or invalid amount counts as 0
                }
                results.add(new PointsEntry(description, amount));
            }
        } catch (Exception e) {
            // Any parse error, such as a missing breakdown array, is logged, and the entries read
            // so far are still delivered, so a bad response gives an empty or partial list rather
            // than no callback at all.
            ErrorLog.log("Error decoding purchasedItems: ", e);
        }
        callback.activity.onPointsHistoryReceived(results);
    }
}
