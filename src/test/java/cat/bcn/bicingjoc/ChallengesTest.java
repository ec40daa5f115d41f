/*
 * Drives the challenges and contests screens against the test server's JSON data. The tests change
 * that data directly to set up or break a case, then assert on screen text and on the data the
 * server holds afterwards. Each challenges test starts with a logged-in user and a loaded list.
 * The helpers locate rows by their visible text and click either the row or a button inside it.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cat.bcn.bicingjoc.ui.ChallengesActivity;
import cat.bcn.bicingjoc.ui.ContestsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The challenges screen (list, detail, activating, redeeming, refreshing) and the contests list. */
public class ChallengesTest extends TestSupport {

    /**
     * Logging in comes before opening the screen, since the screen loads the user's challenges as
     * soon as it opens.
     */
    private ChallengesActivity openChallenges() throws Exception {
        logIn();
        ChallengesActivity activity = open(ChallengesActivity.class);
        // The list is considered loaded once waitView is GONE. Asserting before that point would
        // see an empty list.
        waitForList(activity);
        return activity;
    }

    private static void waitForList(ChallengesActivity activity) {
        waitFor(() -> activity.findViewById(R.id.waitView).getVisibility() == View.GONE);
    }

    /**
     * The list's text, which the assertions compare as lines joined by "\n".
     */
    private static String list(ChallengesActivity activity) {
        return screen(activity.findViewById(R.id.challengesListView));
    }

    /** The list's row that shows the text. */
    private static View row(ChallengesActivity activity, String text) {
        ExpandableListView list = activity.findViewById(R.id.challengesListView);
        // Only rows currently laid out are searched, so the text has to be scrolled into view
        // first. When several rows contain the text, the first one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screen(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message includes the whole list text, so a failure shows what was actually on
        // screen.
        throw new AssertionError(text + " not in " + screen(list));
    }

    /**
     * With id 0 the click goes to the row itself, which opens or closes its detail. Otherwise it
     * goes to the view with that id inside the row. idle afterwards lets the click's effects run.
     */
    private static void tap(ChallengesActivity activity, String text, int id) {
        (id == 0 ? row(activity, text) : row(activity, text).findViewById(id)).performClick();
        idle();
    }

    /** Copies of the item at {@code index} with other ids and names, added to the server's list. */
    private static void addCopies(JSONArray items, int index, int count, String name) throws Exception {
        for (int i = 0; i < count; i++) {
            // The toString round trip gives an independent copy, so editing it leaves the original
            // untouched. For example, count 12 and name "Repte " add ids 30 to 41 named "Repte 0"
            // to "Repte 11".
            items.put(new JSONObject(items.getJSONObject(index).toString()).put("id", 30 + i).put("name", name + i));
        }
    }

    @Test
    public void theListShowsTheExplanationAndTheChallengesAndATapShowsTheDetail() throws Exception {
        ChallengesActivity activity = openChallenges();
        assertEquals("Reptes", text(activity, R.id.headerTextView));
        assertTrue(list(activity).startsWith("Activa un repte i completa'l fent trajectes amb Bicing."));
        assertTrue(list(activity).endsWith("\nPrimers 10 km\nCOMPLETAT\nBescanvia\nMatiner\n50 punts\nMuntanyenc\n80 punts\n"));

        // Opening one detail and then another closes the first. Tapping an open row a second time
        // closes it.
        tap(activity, "Matiner", 0);
        assertTrue(list(activity).contains("Matiner\n50 punts\nAgafa una bicicleta abans de les 8 del matí.\nActiva\nMuntanyenc"));
        tap(activity, "Primers 10 km", 0);
        assertFalse(list(activity).contains("Agafa una bicicleta"));
        assertTrue(list(activity).contains("Primers 10 km\nCOMPLETAT\nBescanvia\nFes 10 km en bicicleta aquesta setmana.\nNo disponible\n"));
        tap(activity, "Primers 10 km", 0);
        assertFalse(list(activity).contains("Fes 10 km"));
    }

    @Test
    public void activatingAChallengeWhileAnotherIsActiveAsksFirstThenJoinsIt() throws Exception {
        // The array is kept as a reference, so the server's changes can be read after the taps.
        // Item 0 is the already active challenge and item 1 is Matiner.
        JSONArray challenges = server.data().getJSONArray("challenges");
        ChallengesActivity activity = openChallenges();
        tap(activity, "Matiner", 0);
        tap(activity, "Agafa una bicicleta", R.id.actionButton);
        assertTrue(dialog().contains("Ja tens un repte actiu."));
        // button2 declines, and the assertion below shows the first challenge is still active.
        clickDialog(android.R.id.button2);
        assertTrue(challenges.getJSONObject(0).getBoolean("isUserPlaying"));

        tap(activity, "Agafa una bicicleta", R.id.actionButton);
        dialog();
        // button1 accepts, which moves the active flag from item 0 to item 1 on the server.
        clickDialog(android.R.id.button1);
        waitFor(() -> challenges.optJSONObject(1).optBoolean("isUserPlaying"));
        waitForList(activity);
        assertFalse(challenges.getJSONObject(0).getBoolean("isUserPlaying"));
        // the active challenge shows its progress bar instead of its points, and its detail is closed
        assertTrue(list(activity).endsWith("\nMatiner\nMuntanyenc\n80 punts\n"));
    }

    @Test
    public void redeemingACompletedChallengeShowsItsPointsAndDoneGoesBack() throws Exception {
        ChallengesActivity activity = openChallenges();
        // The redeem button sits inside the completed challenge's row, so no detail needs to be
        // opened first.
        tap(activity, "Primers 10 km", R.id.redeemBicingButton);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RedeemPoints") != null);
        idle();
        View points = activity.getSupportFragmentManager().findFragmentByTag("RedeemPoints").getView();
        assertTrue(screen(points).contains("Has guanyat 100 punts i ara tens un total de 1350 punts."));
        // The sentence on screen and the server's stored points must agree on the new total.
        assertEquals(1350, server.data().getJSONObject("player").getInt("points"));

        points.findViewById(R.id.doneButton).performClick();
        idle();
        // Done removes the points fragment and brings back the reloaded list.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RedeemPoints"));
        waitForList(activity);
        assertTrue(list(activity).contains("Primers 10 km\nCOMPLETAT\nMatiner"));
    }

    @Test
    public void refreshReloadsTheListAndAServerErrorShowsItsDialog() throws Exception {
        ChallengesActivity activity = openChallenges();
        // Renaming on the server and refreshing proves the list is fetched again and not served
        // from what was loaded earlier.
        server.data().getJSONArray("challenges").getJSONObject(1).put("name", "Matinera");
        click(activity, R.id.refreshButton);
        waitFor(() -> list(activity).contains("Matinera"));

        // Replacing the array with a string makes the next load fail, which must show the
        // connection error dialog.
        server.data().put("challenges", "no list");
        click(activity, R.id.refreshButton);
        assertTrue(dialog().contains("Error\nNo s'ha pogut connectar amb el servidor."));
    }

    @Test
    public void aLongListScrollsThroughTheChallengesAndBackToTheExplanation() throws Exception {
        // Twelve copies of Matiner make the list longer than the screen.
        addCopies(server.data().getJSONArray("challenges"), 1, 12, "Repte ");
        ChallengesActivity activity = openChallenges();
        ExpandableListView list = activity.findViewById(R.id.challengesListView);
        // Up to 60 steps of 100 pixels downward, stopping as soon as the last copy appears, then
        // the same upward until the explanation text at the top is back.
        for (int i = 0; i < 60 && !list(activity).contains("Repte 11"); i++) {
            list.scrollListBy(100);
            idle();
        }
        assertTrue(list(activity).contains("Repte 11"));
        for (int i = 0; i < 60 && !list(activity).startsWith("Activa un repte"); i++) {
            list.scrollListBy(-100);
            idle();
        }
        assertTrue(list(activity).startsWith("Activa un repte i completa'l"));
    }

    @Test
    public void theContestsListShowsTheContestsAndLoadsTheNextPageAtItsEnd() throws Exception {
        // Nine copies of contest 2 give the server more contests than the first page shows.
        addCopies(server.data().getJSONArray("contests"), 2, 9, "Concurs ");
        logIn();
        ContestsActivity activity = open(ContestsActivity.class);
        ListView list = activity.findViewById(R.id.contestsListView);
        // The first page shows 11 entries. The assertions below check the header, two consecutive
        // contests and the second row's progress of 50.
        waitFor(() -> list.getCount() == 11);
        assertEquals(View.GONE, activity.findViewById(R.id.waitView).getVisibility());
        String screen = screen(activity.getWindow().getDecorView());
        assertTrue(screen.startsWith("Concursos\nParticipa en els concursos fent trajectes amb Bicing."));
        assertTrue(screen.contains("\nDesembre verd\nEstalvia 5 kg de CO2 al desembre.\n300 punts\nNovembre actiu\n"));
        assertEquals(50, ((ProgressBar) list.getChildAt(1).findViewById(R.id.progressBar)).getProgress());

        // Scrolling to the last entry asks for the next page, which brings the count to 13.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 13);
        // Scrolling to the end again adds nothing, because the server has no more contests.
        list.setSelection(list.getCount() - 1);
        idle();
        assertTrue(screen(list).endsWith("Concurs 8\nRecorre 100 km a la tardor.\n500 punts\n"));
        assertEquals(13, list.getCount());
    }

    @Test
    public void aFailedNextPageOfContestsIsAskedForOnceAndLoadsWhenTheEndIsScrolledToAgain() throws Exception {
        JSONArray contests = server.data().getJSONArray("contests");
        addCopies(contests, 2, 9, "Concurs ");
        logIn();
        ContestsActivity activity = open(ContestsActivity.class);
        ListView list = activity.findViewById(R.id.contestsListView);
        waitFor(() -> list.getCount() == 11);
        // The number of dialogs shown so far, so that only the new ones are counted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        server.data().put("contests", "unreadable"); // the server answers 500
        list.setSelection(list.getCount() - 1);
        assertTrue(dialog().contains("No s'ha pogut connectar amb el servidor."));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        // After 20 idle passes there is exactly one more dialog, meaning the failed page is not
        // requested again on its own.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        clickDialog(android.R.id.button1);

        server.data().put("contests", contests);
        // Scrolling back to the top and then to the end again is what triggers a new request. With
        // the data restored it loads the 13 entries without another error dialog.
        list.setSelection(0);
        idle();
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 13);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
