/*
 * Config listener that carries the semaphore which ForcedUpdateManager.checkVersion shares with
 * its done callback, handed to AppConfigLoader.fetchConfig.
 */
package cat.bcn.bicingjoc.utils;

import cat.bcn.bicingjoc.network.AppConfigLoader;

import java.util.concurrent.Semaphore;

public final class SemaphoreReleaseCallback implements AppConfigLoader.ConfigListener {
    public final Semaphore semaphore;

    public SemaphoreReleaseCallback(Semaphore semaphore) {
        this.semaphore = semaphore;
    }
}
