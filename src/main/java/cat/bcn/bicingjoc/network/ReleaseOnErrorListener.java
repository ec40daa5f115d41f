package cat.bcn.bicingjoc.network;

import c.a.b.q;
import c.a.b.u;

import cat.bcn.bicingjoc.utils.SemaphoreReleaseCallback;

public final class ReleaseOnErrorListener implements q.a_2 {

    public final ConfigLoader.ConfigListener target;

    public ReleaseOnErrorListener(ConfigLoader.ConfigListener target) {

        this.target = target;
    }

    @Override
    public final void a(u error) {

        ConfigLoader.ConfigListener target = this.target;
        error.toString();

        if (target != null) {
            ((SemaphoreReleaseCallback) target).semaphore.release();
        }

    }
}
