/*
 * Checks the more options screen, reached as a tab of the logged-in main activity or as its own
 * activity before login, and the notification dialog that a push opens. Language tests pick an
 * entry in the language list dialog, then check the texts, the cached challenges, the topics set
 * kept in default shared preferences, and that the choice survives a restart. Row tests click a
 * row, take the next started intent and open it, then check what the new screen shows or where the
 * intent points. The tracking test reads the FirebaseAnalytics log lines that the screens opened
 * before it leave.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.MoreOptionsActivity;
import cat.bcn.bicingjoc.ui.NotificationDialogActivity;
import cat.bcn.bicingjoc.utils.LanguageManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** More options: language, about, help, privacy, points log, rating and the Smou app; a push's notification dialog. */
public class MoreOptionsTest extends TestSupport {

    /**
     * Reads the topics set from default preferences, or an empty set when none is stored; tests
     * poll it because the sync finishes after the language change.
     */
    private static Set<String> topics() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getStringSet("topics", new HashSet<>());
    }

    /**
     * Selects the more options tab and runs pending work so its rows exist; returns the same
     * activity for chaining.
     */
    private static MainTabActivity moreOptions(MainTabActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_moreoptions);
        idle();
        return main;
    }

    /**
     * Opens the language dialog from its row, then picks an item by position: 0 gives Spanish and
     * 1 Catalan, as the tests below show.
     */
    private static void chooseLanguage(Activity activity, int item) {
        click(activity, R.id.languageViewGroup);
        dialog();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Clicks a row and opens the activity its intent started, so that screen is built and can be
     * checked.
     */
    private static Activity openFrom(Activity activity, int row) {
        click(activity, row);
        return open(nextStarted());
    }

    @Test
    public void choosingSpanishChangesTheTextsIsKeptClearsTheCachesAndSyncsTheTopics() throws Exception {
        // Starts with a Catalan topic and a 1.12.0 version topic, so the sync must replace both
        // rather than only add.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("topics", new HashSet<>(Arrays.asList("CA", "jocbicing_android_1.12.0"))).commit();
        MainTabActivity main = logIn();
        BicingApi api = BicingApi.getInstance(main);
        // Waits for the challenges cache to fill, so that its clearing by the language change can
        // be seen.
        waitFor(() -> api.getCachedChallenges() != null);
        chooseLanguage(moreOptions(main), 0);
        assertTrue(screen(main.getWindow().getDecorView()).contains("Más opciones"));
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        assertEquals("Tienda", tabs.getMenu().findItem(R.id.navigation_shop).getTitle().toString());
        // The language change empties the challenges cache, so they load again in the new
        // language.
        assertNull(api.getCachedChallenges());
        // Topics become the language code and the app version, ES with 1.13.0, in place of CA and
        // 1.12.0.
        waitFor(() -> topics().equals(new HashSet<>(Arrays.asList("ES", "jocbicing_android_1.13.0"))));
        tabs.setSelectedItemId(R.id.navigation_profile);
        // After the switch the points read 1.250, where the Catalan profile shows 1,250.
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("1.250"));

        // The language is read back from storage after a restart, which shows Spanish was saved
        // and not only held in memory.
        restartApp();
        LanguageManager.getInstance().loadLanguage(RuntimeEnvironment.getApplication());
        assertTrue(LanguageManager.getInstance().isSpanish());
    }

    @Test
    public void catalanFromTheMoreOptionsOfTheLoginScreen() {
        // Spanish is set through a first instance, then a fresh one is opened so it starts in
        // Spanish.
        LanguageManager.getInstance().setLanguage(open(MoreOptionsActivity.class), "es");
        MoreOptionsActivity options = open(MoreOptionsActivity.class);
        // Opened on its own and not as a tab after login, the screen hides the logout row.
        assertEquals(View.GONE, options.findViewById(R.id.logoutViewGroup).getVisibility());
        assertEquals("Castellano", text(options, R.id.languageValueTextView));
        chooseLanguage(options, 1);
        assertEquals("Més opcions", text(options, R.id.headerTextView));
        assertEquals("Català", text(options, R.id.languageValueTextView));
        waitFor(() -> topics().equals(new HashSet<>(Arrays.asList("CA", "jocbicing_android_1.13.0"))));
    }

    @Test
    public void aboutHelpPrivacyAndPointsLogOpenTheirScreensAndEachIsTracked() throws Exception {
        MainTabActivity main = moreOptions(logIn());
        Activity about = openFrom(main, R.id.aboutViewGroup);
        assertEquals("v1.13.0 (20201209)", text(about, R.id.versionTextView));
        // The about page is HTML handed to the WebView with loadDataWithBaseURL, read back through
        // its shadow.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("Bicing Joc és el joc dels usuaris de Bicing"));
        Activity help = openFrom(main, R.id.helpViewGroup);
        assertTrue(screen(help.getWindow().getDecorView()).startsWith("Viu Bicing\nPedala, suma punts i guanya\nAmb Bicing Joc"));
        Activity privacy = openFrom(main, R.id.privacyViewGroup);
        // Opened from more options, the conditions screen hides its accept bar.
        assertEquals(View.GONE, privacy.findViewById(R.id.acceptLayout).getVisibility());
        assertEquals("Condicions", text(privacy, R.id.headerTextView));
        click(main, R.id.pointsLogViewGroup);
        Intent pointsLog = nextStarted();
        // The default is true, so this passes only when the extra is set to false, the points
        // history mode rather than purchases.
        assertFalse(pointsLog.getBooleanExtra("kIsInPurchasesModeParam", true));
        open(pointsLog);

        StringBuilder tracked = new StringBuilder();
        // Each logged message is followed by a newline, so a name is matched only as a whole
        // message end, and /about cannot match a longer name.
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(log -> tracked.append(log.msg).append('\n'));
        // /profile is logged by the profile tab that opens at login; the rest come from the
        // screens opened above.
        for (String name : new String[]{"/profile", "/more_options", "/about", "/help", "/legalConditions", "/points_breakdown"}) {
            assertTrue(name, tracked.toString().contains("screen " + name + "\n"));
        }
    }

    @Test
    public void theRateRowShowsTheRatingDialogWhateverTheCounts() throws Exception {
        MainTabActivity main = moreOptions(logIn());
        // The row shows the rating dialog with no counts set up first; its positive button starts
        // the store page.
        click(main, R.id.ratingViewGroup);
        assertTrue(dialog().contains("Valora l'app"));
        clickDialog(android.R.id.button1);
        assertEquals("https://play.google.com/store/apps/details?id=cat.bcn.bicingjoc", nextStarted().getDataString());
    }

    @Test
    public void theSmouRowOpensTheAppWhenInstalledElseItsStorePage() throws Exception {
        MainTabActivity main = moreOptions(logIn());
        click(main, R.id.smouViewGroup);
        // With no SMOU app installed, a dialog offers its store page.
        assertTrue(dialog().contains("No tens l'app SMOU instal·lada"));
        clickDialog(android.R.id.button1);
        Intent store = nextStarted();
        assertEquals("https://play.google.com/store/apps/details?id=cat.bcn.smoubcn", store.getDataString());
        // The store intent is bound to the com.android.vending package.
        assertEquals("com.android.vending", store.getPackage());

        ComponentName smou = new ComponentName("cat.bcn.smoubcn", "cat.bcn.smoubcn.MainActivity");
        // Registers the SMOU main activity with a launcher filter, so the package manager can now
        // find a launch intent for it and the same click starts it directly.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(smou);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(smou, launcher);
        click(main, R.id.smouViewGroup);
        assertEquals(smou, nextStarted().getComponent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPushOpensTheNotificationDialogWithItsMessageAndItsButtonClosesIt() throws Exception {
        // A messaging event intent aimed at this app's package resolves to the service that
        // receives pushes.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("message", "Has guanyat 50 punts!");
        // The service class is found through the package manager rather than named in the test,
        // then built and started with the push as its command intent.
        ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveService(push, 0);
        Robolectric.buildService((Class<Service>) Class.forName(receiver.serviceInfo.name), push).create().startCommand(0, 1);
        Intent next = nextStarted();
        assertEquals(NotificationDialogActivity.class.getName(), next.getComponent().getClassName());
        Activity notification = open(next);
        assertTrue(dialog().contains("Has guanyat 50 punts!"));
        clickDialog(android.R.id.button1);
        // The dialog's button finishes the whole activity, not only the dialog.
        assertTrue(notification.isFinishing());
    }
}
