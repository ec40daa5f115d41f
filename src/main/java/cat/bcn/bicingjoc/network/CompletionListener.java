/*
 * A Volley success listener that ignores the response body and only tells the optional FCM token
 * callback that the request finished.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Notifies the {@link BicingApi.FcmTokenListener}, if any, once the request succeeds.
 */
public final class CompletionListener implements Response.Listener<JSONObject> {

    public final BicingApi.FcmTokenListener callback;

    public CompletionListener(BicingApi.FcmTokenListener callback) {

        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // A null callback is allowed, and then a success does nothing.
        if (callback != null) {
            callback.onFcmSent();
        }
    }


}
