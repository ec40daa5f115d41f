package cat.bcn.bicingjoc.network;

import c.a.b.q;

/**
 * Notifies the {@link BicingApi.FcmTokenListener}, if any, once the request succeeds.
 */
public final class CompletionListener implements q.b_2 {

    public final BicingApi.FcmTokenListener callback;

    public CompletionListener(BicingApi.FcmTokenListener callback) {

        this.callback = callback;
    }

    @Override
    public final void f(Object response) {
        if (callback != null) {
            callback.onFcmSent();
        }
    }


}
