package cat.bcn.bicingjoc.network;

import c.a.b.q;

import cat.bcn.bicingjoc.model.StationSchedule;
import cat.bcn.bicingjoc.ui.PurchasedCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * instance of {@link q.b_2}
 */
public final class StationsListener implements q.b_2 {

    public final BicingApi.PurchasesListener callback;

    public StationsListener(BicingApi.PurchasesListener callback) {

        this.callback = callback;
    }

    @Override
    public final void f(Object response) {
        PurchasedCallback callback = (PurchasedCallback) StationsListener.this.callback;

        List<StationSchedule> results = ResponseParser.parsePurchases((JSONObject) response);

        callback.activity.onPurchases(results);
    }
}
