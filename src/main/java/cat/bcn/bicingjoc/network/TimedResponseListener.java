/*
 * A success callback for an IdentifiedJsonRequest that turns a stats response into a
 * StationHistory and sets it on the callback's activity. It uses the start time, end time and mode
 * stored at construction and ignores the status code.
 */
package cat.bcn.bicingjoc.network;

import cat.bcn.bicingjoc.model.StationHistory;
import cat.bcn.bicingjoc.ui.StatsLoadListener;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * instance of {@link IdentifiedJsonRequest.SuccessCallback}
 */
public final class TimedResponseListener implements IdentifiedJsonRequest.SuccessCallback {

    public final DateTime start;
    public final DateTime end;
    public final int mode;
    public final BicingApi.StatsListener callback;

    public TimedResponseListener(DateTime start, DateTime end, int mode, BicingApi.StatsListener callback) {

        this.start = start;
        this.end = end;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, JSONObject response) {
        // The StatsListener given must be a StatsLoadListener, otherwise this cast fails.
        StatsLoadListener callback = (StatsLoadListener) TimedResponseListener.this.callback;

        // The start, end and mode fixed in the constructor are passed to the parser along with the
        // response.
        StationHistory result = ResponseParser.parseStats(response, start, end, mode);

        callback.activity.setStats(result);
    }


}
