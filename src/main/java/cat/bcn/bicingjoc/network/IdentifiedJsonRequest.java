package cat.bcn.bicingjoc.network;

import c.a.b.q;
import c.a.b.u;

import com.android.volley.toolbox.l;

import org.json.JSONObject;

/**
 * An {@link l} that passes the status code of its network response
 * on to its callbacks.
 */
public class IdentifiedJsonRequest extends l implements q.b_2 {

    private final SuccessCallback successListener;

    private final ErrorCallback errorListener;
    private int requestId;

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

        super(method, url, jsonRequest, null, null);
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * Records the status code before parsing; a failed parse yields null.
     *
     * @param response : see {@link c.a.b.l} for details
     * @return : see {@link q} for details
     */
    @Override
    protected q<JSONObject> J(c.a.b.l response) {

        requestId = response.a;

        q<JSONObject> parse = null;
        try {
            parse = super.J(response);

        } catch (Exception e) {
            // a parse failure leaves the result null
        }

        return parse;
    }

    /**
     * Called when a response is received.
     *
     * @param response : see {@link q} for details
     */
    @Override
    public void f(Object response) {

        JSONObject jsonResponse = (JSONObject) response;
        successListener.onSuccess(requestId, jsonResponse);

    }

    /**
     * Delivers the given error to the {@link ErrorCallback}.
     */
    @Override
    public void j(u error) {
        errorListener.onError(requestId, error);
    }

    /**
     * {@link q}
     * @param response :
     */
    @Override
    protected void k(Object response) {

        JSONObject jsonResponse = (JSONObject) response;

        successListener.onSuccess(requestId, jsonResponse);

    }

    /**
     * interface can be implemented by other classes to be called when the request succeeds.
     */
    public interface SuccessCallback {
        void onSuccess(int requestId, JSONObject response);
    }

    /**
     * interface can be implemented by other classes to be called when the request fails.
     */
    public interface ErrorCallback {
        void onError(int requestId, u error);

    }

}
