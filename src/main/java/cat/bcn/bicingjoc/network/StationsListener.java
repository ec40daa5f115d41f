/*
 * Parses a purchases response into StationSchedule entries with ResponseParser and gives them to
 * the activity held by the callback.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;

import cat.bcn.bicingjoc.model.StationSchedule;
import cat.bcn.bicingjoc.ui.PurchasedCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * instance of {@link Response.Listener}
 */
public final class StationsListener implements Response.Listener<JSONObject> {

    public final BicingApi.PurchasesListener callback;

    public StationsListener(BicingApi.PurchasesListener callback) {

        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // The PurchasesListener given must be a PurchasedCallback, because the activity is reached
        // through that type.
        PurchasedCallback callback = (PurchasedCallback) StationsListener.this.callback;

        List<StationSchedule> results = ResponseParser.parsePurchases(response);

        callback.activity.onPurchasesReceived(results);
    }
}
