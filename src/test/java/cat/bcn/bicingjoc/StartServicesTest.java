/*
 * Tests the services run at the start and on each resume: downloaded texts, the version check and
 * the rating prompt. The server's `version`, `appConfig` and `rate` data pick which dialog the
 * splash or the main tabs show, and the tests check which activity or store intent each choice
 * starts. `assertNothingStarts` gives background answers time before asserting that no further
 * activity was started.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cat.bcn.bicingjoc.ui.AboutActivity;
import cat.bcn.bicingjoc.ui.LoginActivity;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.SplashActivity;
import cat.bcn.bicingjoc.utils.LanguageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The services of the start and of every resume: downloaded strings, version check and rating. */
public class StartServicesTest extends TestSupport {

    /**
     * Data string that the intent opening the app's store page must carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=cat.bcn.bicingjoc";

    private static void assertLoginOpens() {
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void assertStoreOpens() {
        assertEquals(STORE, nextStarted().getDataString());
    }

    /** Nothing else is started, with time given to the server's answers. */
    private static void assertNothingStarts() throws Exception {
        // Twenty rounds of idling and 20 ms sleeps give the background answers about 400 ms to
        // start anything.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String aboutTitle() {
        return text(open(AboutActivity.class), R.id.headerTextView);
    }

    @Test
    public void withThisVersionAllowedTheStringsAreDownloadedAndTheStartGoesOn() throws Exception {
        open(SplashActivity.class);
        assertLoginOpens();
        // The title comes from the downloaded texts; with the server stopped the resource text
        // "Quant a" stays instead.
        assertEquals("Sobre Bicing Joc", aboutTitle());
        LanguageManager.getInstance().setLanguage(open(AboutActivity.class), "es");
        assertEquals("Acerca de Bicing Joc", aboutTitle());

        // A newer latest version only offers the update; its second button goes on to log-in.
        server.data().getJSONObject("version").put("latestVersion", "1.14.0");
        open(SplashActivity.class);
        assertTrue(dialog().contains("Hay una nueva versión disponible."));
        clickDialog(android.R.id.button2);
        assertLoginOpens();
    }

    @Test
    public void withTheServerUnreachableTheResourceTextsStayAndTheStartGoesOn() throws Exception {
        server.stop();
        open(SplashActivity.class);
        assertLoginOpens();
        assertEquals("Quant a", aboutTitle());
    }

    @Test
    public void aForcedUpdateBlocksTheAppAndItsButtonOpensTheStore() throws Exception {
        // A minimum version above the app's blocks it: the store opens but the dialog stays and no
        // screen follows.
        server.data().getJSONObject("version").put("minimumVersion", "1.13.1");
        open(SplashActivity.class);
        ActivityController<? extends Activity> splash = lastOpened;
        assertTrue(dialog().contains("Has d'actualitzar l'app per continuar fent-la servir."));
        clickDialog(android.R.id.button1);
        assertStoreOpens();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNothingStarts();

        // back from the store, still not updated
        splash.pause();
        // The splash stays paused for more than two seconds before resuming, and then the check
        // runs again.
        Thread.sleep(2100);
        splash.resume();
        assertTrue(dialog().contains("Has d'actualitzar"));
        clickDialog(android.R.id.button1);
        assertStoreOpens();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNothingStarts();
    }

    @Test
    public void onEveryResumeTheVersionAndTheStringsAreCheckedAgain() throws Exception {
        MainTabActivity main = logIn();
        ActivityController<? extends Activity> mainTabs = lastOpened;
        // Both the downloaded text and the minimum version are changed while the main tabs run, so
        // the resume must pick up both.
        server.data().getJSONObject("appConfig").getJSONObject("ca").put("ca_about_title", "Bicing Joc, l'app");
        server.data().getJSONObject("version").put("minimumVersion", "2.0");
        mainTabs.pause();
        Thread.sleep(2100);
        mainTabs.resume();
        assertTrue(dialog().contains("Has d'actualitzar"));
        clickDialog(android.R.id.button1);
        assertStoreOpens();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNothingStarts();
        // The text changed on the server is now read through `LanguageManager`, even though the
        // version check blocks the app.
        assertEquals("Bicing Joc, l'app", LanguageManager.getInstance().getString(main, "about_title"));
    }

    @Test
    public void theRatingDialogAtStartGoesOnWhateverIsChosen() throws Exception {
        // Zero launches and zero days let the rating prompt show at once.
        server.data().getJSONObject("rate").put("minLaunches", 0).put("minDays", 0);
        for (int button : new int[]{android.R.id.button3, android.R.id.button1, android.R.id.button2}) {
            // The rating preferences are cleared before each round so the prompt shows again for
            // each button.
            RuntimeEnvironment.getApplication().getSharedPreferences("ratememaybe", 0).edit().clear().commit();
            open(SplashActivity.class);
            assertTrue(dialog().contains("T'agrada Bicing Joc? Valora-la a la botiga."));
            clickDialog(button);
            assertLoginOpens();
            // Only the first button opens the store, after the start has gone on to log-in.
            if (button == android.R.id.button1) {
                assertStoreOpens();
            }
        }
        Object shown = ShadowDialog.getLatestDialog();
        open(SplashActivity.class);
        assertLoginOpens();
        // Without clearing the preferences the prompt is not shown again, so the latest dialog is
        // still the one from the last round.
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }
}
