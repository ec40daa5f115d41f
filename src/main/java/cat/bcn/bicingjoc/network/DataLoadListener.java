package cat.bcn.bicingjoc.network;

import android.content.Context;

import c.a.b.q;

/**
 * instance of {@link q.b_2}
 */
public final class DataLoadListener implements q.b_2 {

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
    public final void f(Object response) {

        service.fetchChallenges(context, challengesListener, errorListener);
    }
}
