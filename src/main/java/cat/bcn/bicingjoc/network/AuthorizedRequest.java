/*
 * A Volley JSON request whose headers are the defaults from BicingApi.defaultHeaders plus a bearer
 * token built from the service's accessToken field.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class AuthorizedRequest extends JsonObjectRequest {
    final BicingApi service;

    AuthorizedRequest(BicingApi service, int method, String url,
                      JSONObject jsonRequest,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {

        super(method, url, jsonRequest, listener, errorListener);
        this.service = service;
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = BicingApi.defaultHeaders(service);
        // The token is read when headers are asked for, not when the request is built, so a token
        // stored on the service after construction is still the one sent.
        headers.put("Authorization", String.format("Bearer %s", service.accessToken));
        return headers;
    }
}
