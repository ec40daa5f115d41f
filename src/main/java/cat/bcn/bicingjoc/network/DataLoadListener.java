/*
 * A Volley success listener that chains a second call: once its request succeeds, it ignores the
 * body and asks the service to fetch challenges using the context and listeners it was built with.
 */
package cat.bcn.bicingjoc.network;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * instance of {@link Response.Listener}
 */
public final class DataLoadListener implements Response.Listener<JSONObject> {

    public final BicingApi service;
    public final Context context;
    public final BicingApi.ChallengesListener challengesListener;
    public final BicingApi.ErrorListener errorListener;

    public DataLoadListener(BicingApi service, Context context, BicingApi.ChallengesListener challengesListener, BicingApi.ErrorListener errorListener) {

        this.service = service;
        this.context = context;
        this.challengesListener = challengesListener;
        this.errorListener = errorListener;
    }

    @Override
    public final void onResponse(JSONObject response) {

        // The challenges listener and error listener given to the constructor are passed on
        // unchanged to fetchChallenges.
        service.fetchChallenges(context, challengesListener, errorListener);
    }
}
