package cat.bcn.bicingjoc.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * An {@link JsonObjectRequest} that passes the status code of its network response
 * on to its callbacks.
 */
public class IdentifiedJsonRequest extends JsonObjectRequest implements Response.Listener<JSONObject> {

    private final SuccessCallback successListener;

    private final ErrorCallback errorListener;
    /**
     * Set while parsing; stays 0 when no response was parsed, so callbacks must accept 0 as a
     * status code.
     */
    private int statusCode;

    /**
     * constructor.
     *
     * @param method          : HTTP method
     * @param url             : url where to do the network access
     * @param jsonRequest     : request body as JSON object
     * @param successListener : called when the request succeeds
     * @param errorListener   : called when the request fails
     */
    IdentifiedJsonRequest(int method, String url, JSONObject jsonRequest,
                          SuccessCallback successListener, ErrorCallback errorListener) {

        // Null listeners go to the superclass because delivery is overridden below; both outcomes
        // reach the callbacks together with the status code.
        super(method, url, jsonRequest, null, null);
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * Records the status code before parsing; a failed parse yields null.
     *
     * @param response : see {@link NetworkResponse} for details
     * @return : see {@link Response} for details
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // Captured before parsing, so the code is known even when parsing fails.
        statusCode = response.statusCode;

        Response<JSONObject> parse = null;
        try {
            parse = super.parseNetworkResponse(response);

        } catch (Exception e) {
            // a parse failure leaves the result null
        }

        return parse;
    }

    /**
     * Called when a response is received.
     *
     * @param response : see {@link Response} for details
     */
    @Override
    public void onResponse(JSONObject response) {

        // Not registered with the superclass; it reports through the same success callback as
        // deliverResponse.
        successListener.onSuccess(statusCode, response);

    }

    /**
     * Delivers the given error to the {@link ErrorCallback}.
     */
    @Override
    public void deliverError(VolleyError error) {
        // Passes the recorded status code, or 0 when no response was parsed.
        errorListener.onError(statusCode, error);
    }

    /**
     * {@link Response}
     * @param response :
     */
    @Override
    protected void deliverResponse(JSONObject response) {

        // Used instead of the superclass listener, which is null here.
        successListener.onSuccess(statusCode, response);

    }

    /**
     * interface can be implemented by other classes to be called when the request succeeds.
     */
    public interface SuccessCallback {
        void onSuccess(int statusCode, JSONObject response);
    }

    /**
     * interface can be implemented by other classes to be called when the request fails.
     */
    public interface ErrorCallback {
        void onError(int statusCode, VolleyError error);

    }

}
