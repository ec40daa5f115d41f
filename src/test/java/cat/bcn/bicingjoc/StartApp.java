package cat.bcn.bicingjoc;

import android.app.Activity;

import cat.bcn.bicingjoc.ui.SplashActivity;

import org.junit.Test;

/**
 * The start command (README): starts the server stand-in and the app from SplashActivity, prints each screen
 * it reaches, then logs in with the stand-in's user and prints the main tabs. Not part of the test run.
 */
public class StartApp extends TestSupport {

    private static void print(Activity activity) {
        idle();
        System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + screen(activity.getWindow().getDecorView()));
    }

    @Test
    public void start() throws Exception {
        print(open(SplashActivity.class));
        // The splash starts the next screen by itself; this opens it as the system would.
        print(open(nextStarted()));
        Activity main = logIn();
        // Printing waits until no text reads "--", so the tabs show the server's data.
        waitFor(() -> !screen(main.getWindow().getDecorView()).contains("--"));
        print(main);
    }
}
