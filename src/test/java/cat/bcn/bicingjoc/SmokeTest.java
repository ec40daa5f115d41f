package cat.bcn.bicingjoc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cat.bcn.bicingjoc.ui.SplashActivity;
import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() throws Exception {
        GameServer server = GameServer.start(8642);
        try {
            ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(c.get()).getNextStartedActivity();
                if (next == null) next = shadowOf(c.get().getApplication()).getNextStartedActivity();
            }
            System.out.println("NEXT: " + next);
        } finally {
            server.stop();
        }
    }
}
