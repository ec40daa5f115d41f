/*
 * Tests the session flow from the splash screen: where the start leads with and without a stored
 * refresh token, log-in errors, log-out, joining the game with an alias, accepting changed
 * conditions and editing the alias. The server's player data is edited before log-in to pick each
 * flow, and checked afterwards for what the app saved. The stored refresh token is read straight
 * from shared preferences to prove what log-in and log-out leave behind.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cat.bcn.bicingjoc.ui.LoginActivity;
import cat.bcn.bicingjoc.ui.LoginWelcomeActivity;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.SplashActivity;
import cat.bcn.bicingjoc.ui.UserDataActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start, log in, log out, join the game, conditions and alias, against the server stand-in. */
public class SessionTest extends TestSupport {

    private static String storedRefreshToken() {
        // Mode 0 is `MODE_PRIVATE`; the result is null when no token has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Keychain", 0).getString("refreshtoken", null);
    }

    @Test
    public void startWithNoStoredTokenOpensTheLoginScreen() {
        open(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logInShowsThePlayerOnTheMainTabs() throws Exception {
        MainTabActivity main = logIn();
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("Laia Puig"));
        // The player's 1250 points appear with a grouping separator.
        assertTrue(screen(main.getWindow().getDecorView()).contains("1,250"));
        assertTrue(storedRefreshToken() != null);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheErrorDialog() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEditText, "ciclista");
        type(login, R.id.passwordEditText, "wrong");
        click(login, R.id.loginButton);
        assertTrue(dialog().contains("L'usuari o la contrasenya no són correctes"));
        clickDialog(android.R.id.button1);

        // An empty password gets the same error as a wrong one, the button stays enabled and no
        // token is stored.
        type(login, R.id.passwordEditText, "");
        click(login, R.id.loginButton);
        assertTrue(dialog().contains("L'usuari o la contrasenya no són correctes"));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(storedRefreshToken());
    }

    @Test
    public void startWithTheStoredRefreshTokenOpensTheMainTabs() throws Exception {
        logIn();
        // The token stored by the log-in above survives the restart, so the splash goes straight
        // to the main tabs.
        restartApp();
        open(SplashActivity.class);
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutFromMoreOptionsClearsTheTokensAndOpensTheLoginScreen() throws Exception {
        MainTabActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_moreoptions);
        idle();
        click(main, R.id.logoutViewGroup);
        // Log-out asks for confirmation; its first button confirms and clears the stored token.
        clickDialog(android.R.id.button1);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(storedRefreshToken());
    }

    @Test
    public void aUserNotYetPlayingJoinsTheGameWithAnAlias() throws Exception {
        // A player not playing and with no alias gets the welcome screen after log-in instead of
        // the main tabs.
        JSONObject player = server.data().getJSONObject("player").put("isPlaying", false).put("alias", JSONObject.NULL);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEditText, "ciclista");
        type(login, R.id.passwordEditText, "bicing2020");
        click(login, R.id.loginButton);
        LoginWelcomeActivity welcome = open(nextStarted());
        click(welcome, R.id.okButton);
        // The welcome screen starts the user data screen for a result, which is fed back to it at
        // the end.
        Intent register = shadowOf(welcome).getNextStartedActivityForResult().intent;
        UserDataActivity userData = open(register);
        ListView cells = userData.findViewById(R.id.userDataListView);
        // A new player gets two cells: the alias and the conditions checkbox.
        assertEquals(2, cells.getChildCount());

        EditText alias = cells.getChildAt(0).findViewById(R.id.valueEditText);
        alias.setText("pedalnou");
        click(userData, R.id.saveButton);
        // Saving without the conditions checked is refused first, even with a valid alias.
        assertTrue(dialog().contains("Has d'acceptar les condicions"));
        clickDialog(android.R.id.button1);

        ((CheckBox) cells.getChildAt(1).findViewById(R.id.enableSwitch)).setChecked(true);
        alias.setText("abc");
        click(userData, R.id.saveButton);
        // The three-letter alias is refused with the minimum of four characters.
        assertTrue(dialog().contains("L'àlies ha de tenir com a mínim 4 caràcters"));
        clickDialog(android.R.id.button1);

        alias.setText("pedalnou");
        click(userData, R.id.saveButton);
        dialog();
        clickDialog(android.R.id.button1);
        assertTrue(userData.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(userData).getResultCode());
        assertEquals("pedalnou", player.getString("alias"));
        assertTrue(player.getBoolean("isPlaying"));

        // Handing the OK result back to the welcome screen makes it open the main tabs.
        shadowOf(welcome).receiveResult(register, Activity.RESULT_OK, null);
        assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void conditionsNotAcceptedAreShownAndAcceptedOnTheServer() throws Exception {
        JSONObject player = server.data().getJSONObject("player").put("conditions_accepted", false);
        logIn();
        Activity conditions = open(nextStarted());
        assertTrue(dialog().contains("Les condicions del joc han canviat"));
        clickDialog(android.R.id.button1);
        assertEquals(View.VISIBLE, conditions.findViewById(R.id.acceptLayout).getVisibility());
        click(conditions, R.id.acceptButton);
        // The accept click reaches the server in the background, so the test waits for the
        // server's player to change.
        waitFor(() -> player.optBoolean("conditions_accepted"));
        assertTrue(conditions.isFinishing());
    }

    @Test
    public void theAliasEditedFromTheProfileIsSavedAndShown() throws Exception {
        MainTabActivity main = logIn();
        ActivityController<? extends Activity> mainTabs = lastOpened;
        waitFor(() -> text(main, R.id.aliasTextView).equals("laiapedala"));
        click(main, R.id.editButton);
        UserDataActivity userData = open(nextStarted());
        ListView cells = userData.findViewById(R.id.userDataListView);
        // A player already playing gets only the alias cell, without the conditions.
        assertEquals(1, cells.getChildCount());
        ((EditText) cells.getChildAt(0).findViewById(R.id.valueEditText)).setText("laiarapida");
        click(userData, R.id.saveButton);
        dialog();
        clickDialog(android.R.id.button1);
        assertEquals("laiarapida", server.data().getJSONObject("player").getString("alias"));

        // Pausing and resuming the main tabs is what makes them show the alias saved on the
        // server.
        mainTabs.pause().resume();
        assertEquals("laiarapida", text(main, R.id.aliasTextView));
    }
}
