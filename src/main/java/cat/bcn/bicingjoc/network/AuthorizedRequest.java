package cat.bcn.bicingjoc.network;

import c.a.b.q;

import com.android.volley.toolbox.l;

import java.util.Map;

import org.json.JSONObject;

class AuthorizedRequest extends l {
    final BicingApi service;

    AuthorizedRequest(BicingApi service, int method, String url,
                      JSONObject jsonRequest,
                      q.b_2 listener,
                      q.a_2 errorListener) {

        super(method, url, null, listener, errorListener);
        this.service = service;
    }

    @Override
    public Map<String, String> t() {
        final Map<String, String> headers = BicingApi.defaultHeaders(service);
        headers.put("Authorization", String.format("Bearer %s", service.accessToken));
        return headers;
    }
}
