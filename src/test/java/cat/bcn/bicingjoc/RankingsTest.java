/*
 * Checks the rankings tab of the logged-in main activity: each ranking row with its position,
 * medal and amount or its empty text, the detail list that a row's action button opens, and the
 * share chooser. The h2000dp qualifier gives a 2000dp tall screen, so the recycler view lays out
 * more rows as children at once.
 */
package cat.bcn.bicingjoc;

import static cat.bcn.bicingjoc.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cat.bcn.bicingjoc.ui.MainTabActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The rankings tab, a ranking's positions and sharing a medal. */
@Config(qualifiers = "h2000dp")
public class RankingsTest extends TestSupport {

    /**
     * Logs in, selects the rankings tab and waits for the CO2 row, which shows the list has
     * loaded.
     */
    private MainTabActivity rankings() throws Exception {
        MainTabActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_ranking);
        waitFor(() -> screen(main.findViewById(R.id.recyclerView)).contains("CO2 novembre"));
        return main;
    }

    /**
     * Compares medals by the resource id Robolectric records when a drawable is created from a
     * resource.
     */
    private static int medal(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTabShowsEachRankingWithPositionMedalAndAmountOrTheEmptyText() throws Exception {
        // A ranking with only a code, a name and a month, and no position or amount, which the tab
        // shows with its podium text.
        server.data().getJSONArray("rankings").put(new JSONObject()
                .put("code", "ALTITUDE_DIFF").put("name", "Desnivell").put("month", "2020-10"));
        MainTabActivity main = rankings();
        ViewGroup list = main.findViewById(R.id.recyclerView);
        waitFor(() -> screen(list).contains("Desnivell octubre"));
        // Child 0 is an intro text ahead of the ranking rows.
        assertTrue(screen(list.getChildAt(0)).startsWith("Cada mes, els usuaris"));
        View docks = row(list, "Ancoratges novembre");
        assertEquals("Ancoratges novembre\nPosició:\n2\nAncoratges\n42\nCompartir\nVeure el rànquing\n", screen(docks));
        // Position 2 gets the second-place medal.
        assertEquals(R.drawable.ranking_medal_2nd, medal(docks, R.id.iconImageView));
        View co2 = row(list, "CO2 novembre");
        assertEquals("CO2 novembre\n17\nPosició:\n17\nCO2 estalviat\n3.4 kg\nCompartir\nVeure el rànquing\n", screen(co2));
        // Position 17 gets the generic medal, with the number 17 also shown as text in the row.
        assertEquals(R.drawable.ranking_medal_any, medal(co2, R.id.iconImageView));
        assertEquals("Desnivell octubre\nAquest mes encara no ets al podi. Continua pedalant!\nVeure el rànquing\n",
                screen(row(list, "Desnivell octubre")));
    }

    @Test
    public void theActionButtonOpensTheRankingWithMedalsForTheTopThree() throws Exception {
        MainTabActivity main = rankings();
        row(main.findViewById(R.id.recyclerView), "Ancoratges").findViewById(R.id.actionBicingButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Ranking") != null);
        View detail = main.getSupportFragmentManager().findFragmentByTag("Ranking").getView();
        waitFor(() -> screen(detail).contains("bicimarc"));
        assertEquals("Posició\nÀlies\nAncoratges\n1\nratolina\n51\n2\nlaiapedala\n42\n3\npedalsfort\n40\n4\nbicimarc\n33\n",
                screen(detail));
        ViewGroup positions = detail.findViewById(R.id.recyclerView);
        // Only the first three positions get medals; the fourth row keeps its medal view
        // INVISIBLE, so its space stays.
        assertEquals(R.drawable.ranking_medal_1st_small, medal(positions.getChildAt(0), R.id.medalImageView));
        assertEquals(R.drawable.ranking_medal_3rd_small, medal(positions.getChildAt(2), R.id.medalImageView));
        assertEquals(View.INVISIBLE, positions.getChildAt(3).findViewById(R.id.medalImageView).getVisibility());
    }

    @Test
    public void theShareButtonSendsTheLocalizedTextThroughAChooser() throws Exception {
        MainTabActivity main = rankings();
        row(main.findViewById(R.id.recyclerView), "Ancoratges").findViewById(R.id.shareButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Comparteix", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text names silver for position 2 of the Ancoratges ranking.
        assertEquals("Tinc la medalla de plata del rànquing de Ancoratges a Bicing Joc!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
