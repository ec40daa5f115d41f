/*
 * Checks the profile tab of the logged-in main activity: the player's data, the home station, the
 * current challenge and contest with their progress bars, the refresh button and the buttons that
 * start other screens. Tests edit server.data() before or after logIn, then wait for screen text
 * that shows the answer has been drawn. width reads a view's layout width, which is how the
 * progress bars' fill is compared.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.ui.ChallengesActivity;
import cat.bcn.bicingjoc.ui.ContestsActivity;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.MyStationActivity;
import cat.bcn.bicingjoc.ui.PurchasedActivity;
import cat.bcn.bicingjoc.ui.StatsActivity;

import org.json.JSONArray;
import org.junit.Test;

/** The profile tab: the player, the home station, the current challenge and contest, and its buttons. */
public class ProfileTest extends TestSupport {

    /**
     * Reads the width set in the layout params; WRAP_CONTENT and MATCH_PARENT would read as
     * negative values.
     */
    private static int width(MainTabActivity main, int id) {
        return main.findViewById(id).getLayoutParams().width;
    }

    @Test
    public void theProfileShowsThePlayerTheStationAndTheCurrentChallengeAndContest() throws Exception {
        // Only the third contest is played, so the panel must find the played contest, Tardor, and
        // not just show the first one in the list.
        JSONArray contests = server.data().getJSONArray("contests");
        contests.getJSONObject(0).put("isUserPlaying", false);
        contests.getJSONObject(2).put("isUserPlaying", true); // not the first of the server's data
        MainTabActivity main = logIn();
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("Tardor"));
        String screen = screen(main.getWindow().getDecorView());
        assertTrue(screen.contains("Dades de Laia Puig\n"));
        assertTrue(screen.contains("Àlies\nlaiapedala\nEdat\n34\nPunts\n1,250\n"));
        assertTrue(screen.contains("La meva estació: Pl. Catalunya\nBicis personals\n4/10\n"));
        assertTrue(screen.contains("Repte actual\nCanvia\nPrimers 10 km\n"));
        assertTrue(screen.contains("Concurs actual\nCanvia\nTardor\n"));
        // The contest bar's filled width must be 0.64 of the challenge bar's within one pixel; a
        // 500 px challenge fill gives a 320 px contest fill.
        int full = width(main, R.id.challengeProgressFilledBarView);
        // Checked positive so the ratio check cannot pass with both widths at 0.
        assertTrue(full > 0);
        assertEquals(full * 0.64f, width(main, R.id.contestProgressFilledBarView), 1f);
    }

    @Test
    public void withNoChallengeOrContestPlayedThePanelsShowTheirEmptyTexts() throws Exception {
        JSONArray challenges = server.data().getJSONArray("challenges");
        // With neither a challenge nor a contest played, both panels fall back to their empty
        // texts.
        challenges.getJSONObject(0).put("isUserPlaying", false);
        server.data().getJSONArray("contests").getJSONObject(0).put("isUserPlaying", false);
        MainTabActivity main = logIn();
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("No participes en cap concurs."));
        String screen = screen(main.getWindow().getDecorView());
        assertTrue(screen.contains("Repte actual\nNo tens cap repte actiu."));
        // With nothing played, no panel shows its Canvia button.
        assertFalse(screen.contains("Canvia"));
    }

    @Test
    public void theRefreshButtonReloadsThePlayerTheChallengeAndTheContest() throws Exception {
        MainTabActivity main = logIn();
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("Desembre verd"));
        // These changes come after the first load, so only the refresh can show them.
        JSONArray challenges = server.data().getJSONArray("challenges");
        challenges.getJSONObject(0).put("isUserPlaying", false);
        challenges.getJSONObject(1).put("isUserPlaying", true);
        server.data().getJSONArray("contests").getJSONObject(0).put("isUserPlaying", false);
        server.data().getJSONObject("player").put("points", 1300);
        click(main, R.id.refreshButton);
        waitFor(() -> screen(main.getWindow().getDecorView()).contains("Matiner"));
        // 1300 points show as 1,300 in Catalan.
        waitFor(() -> text(main, R.id.pointsTextView).equals("1,300"));
        waitFor(() -> main.findViewById(R.id.contestEmptyView).getVisibility() == View.VISIBLE);
        // After the reload the content is shown again and the spinner is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentViewGroup).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.waitProgressBar).getVisibility());
    }

    @Test
    public void theProfileButtonsOpenTheirScreens() throws Exception {
        MainTabActivity main = logIn();
        click(main, R.id.pointsViewGroup);
        Intent points = nextStarted();
        assertEquals(PurchasedActivity.class.getName(), points.getComponent().getClassName());
        // The default is true, so this passes only when the history mode is set with false.
        assertFalse(points.getBooleanExtra("kIsInPurchasesModeParam", true));
        click(main, R.id.statsButton);
        assertEquals(StatsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.myStationButton);
        Intent station = nextStarted();
        assertEquals(MyStationActivity.class.getName(), station.getComponent().getClassName());
        // The station is passed as a parcelable extra; its 4 bikes match the 4/10 on the profile.
        assertEquals(4, ((MyStation) station.getParcelableExtra("kMyStation_Param")).getBikes());
        assertTrue(station.getBooleanExtra("kIsInExplanationMode_Param", false));
        // Each of the three targets of a panel starts the same screen.
        for (int id : new int[]{R.id.challengeButton, R.id.challengeEditButton, R.id.challengePanel}) {
            click(main, id);
            assertEquals(ChallengesActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        for (int id : new int[]{R.id.contestButton, R.id.contestEditButton, R.id.contestPanel}) {
            click(main, id);
            assertEquals(ContestsActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }
}
