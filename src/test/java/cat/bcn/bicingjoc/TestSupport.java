package cat.bcn.bicingjoc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.network.AppConfigLoader;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.ui.LoginActivity;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.utils.ForcedUpdateManager;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.VersionChecker;

import com.android.volley.RequestQueue;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: a fresh server stand-in and fresh app singletons for each test, and ways to wait for
 * the server's answers and to read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    protected GameServer server;
    /**
     * Static so the static open() can set it. Every open overwrites it, so tests copy it right
     * after the open they need.
     */
    protected static ActivityController<? extends Activity> lastOpened;

    /** Whether the server stand-in answers in this test. */
    protected boolean serverAnswers() {
        return true;
    }

    @Before
    public void startServer() throws Exception {
        if (serverAnswers()) {
            server = GameServer.start(8642);
        }
    }

    @After
    public void stopServerAndApp() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Runs after every test, whether or not a server was started.
        restartApp();
    }

    /** Forgets what the app keeps in memory, as when its process ends; what it stored stays. */
    protected static void restartApp() throws Exception {
        // The request queue is stopped before the singleton is dropped, so no answer from one test
        // reaches the next.
        Field queue = BicingApi.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Field api = BicingApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        if (api.get(null) != null) {
            ((RequestQueue) queue.get(api.get(null))).stop();
        }
        // Each class needs a static field named "instance"; a rename makes every test fail here.
        for (Class<?> singleton : new Class<?>[]{BicingApi.class, LoginManager.class, LanguageManager.class,
                VersionChecker.class, ForcedUpdateManager.class, AppConfigLoader.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A static flag outlives the activity, so it is reset by hand.
        LoginActivity.visible = false;
    }

    /** Lets the main looper and the clock run until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // 400 rounds give up to 400 × 50 = 20 s of looper clock and at least 400 × 10 = 4 s of
        // real time before failing.
        for (int i = 0; i < 400; i++) {
            // Runs the main looper's due tasks, including delayed ones. The sleep below gives the
            // server threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The next activity the app started, once it has started one. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Each returned intent is removed, so consecutive calls take the started activities in
        // order.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            lastOpened = controller;
            // setup() drives the activity through create, start and resume, so it is visible when
            // returned.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return open(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Logs in with the user of the server's data through the login screen, and opens the main tabs. */
    protected MainTabActivity logIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Kept before open(next) overwrites lastOpened.
        ActivityController<? extends Activity> loginController = lastOpened;
        type(login, R.id.userNameEditText, server.data().getJSONObject("user").getString("username"));
        type(login, R.id.passwordEditText, server.data().getJSONObject("user").getString("password"));
        click(login, R.id.loginButton);
        Intent next = nextStarted();
        assertTrue(next.toString(), next.getComponent().getClassName().endsWith("MainTabActivity"));
        // The login screen is torn down before the tabs open.
        loginController.pause().stop().destroy();
        return open(next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted.
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown in the view tree, one per line. */
    protected static String screen(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view yields nothing, including its children, so screen() gives only what is
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews, so their labels are listed too. Empty texts are skipped so no
        // blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the dialog shown last, once one is shown. */
    protected static String dialog() {
        // A dismissed latest dialog keeps this waiting until a new one shows, or fails after the
        // timeout.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return screen(dialog.getWindow().getDecorView());
    }

    /** Clicks the dialog button (android.R.id.button1 positive, button2 negative, button3 neutral). */
    protected static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }
}
