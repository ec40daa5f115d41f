/*
 * When the config request fails, releases the semaphore of the config listener so that anything
 * waiting to acquire it can go on.
 */
package cat.bcn.bicingjoc.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cat.bcn.bicingjoc.utils.SemaphoreReleaseCallback;

public final class ReleaseOnErrorListener implements Response.ErrorListener {

    public final AppConfigLoader.ConfigListener target;

    public ReleaseOnErrorListener(AppConfigLoader.ConfigListener target) {

        this.target = target;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        // A non-null target must be a SemaphoreReleaseCallback; when the target is null, nothing
        // is released.
        if (target != null) {
            ((SemaphoreReleaseCallback) target).semaphore.release();
        }

    }
}
