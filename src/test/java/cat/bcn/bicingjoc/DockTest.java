/*
 * Drives the last dock tab of the logged-in main activity and checks its wait, empty, error and
 * no-points states, the trip info and points list, the six-page data pager with its tabs and
 * count-up figures, and the station screen that can open over the tab. Each test first edits
 * server.data() so the tab loads a chosen trip, then opens the tab with openDock and polls with
 * waitFor until the asynchronous answer has changed the views. openDock sets the fields main and
 * dock, and page reads dock, so page only works after openDock has run in the same test.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.MyStationFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/** The last dock tab against the server stand-in. */
public class DockTest extends TestSupport {

    /**
     * Set by openDock; the tests use its fragment manager to look up the DockFragment and
     * MyStation fragments.
     */
    private MainTabActivity main;
    /**
     * The tab's fragment, found by its tag; page reads its child fragment manager, so it must be
     * set before page is called.
     */
    private Fragment dock;

    /** Logs in and opens the last dock tab; its view is built before any answer can arrive. */
    private View openDock() throws Exception {
        main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_lastdock);
        // Runs the tab switch's transaction at once, so the lookup by the DockFragment tag on the
        // next line finds the fragment instead of null.
        main.getSupportFragmentManager().executePendingTransactions();
        dock = main.getSupportFragmentManager().findFragmentByTag("DockFragment");
        return dock.getView();
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as hidden; the id must exist under
     * root, or the lookup returns null and this throws.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The figure on page n of the data pager, once the pager has built that page. */
    private String page(int n) {
        // Pager pages are found by a tag built from the pager id and the page index, so page 2 is
        // looked up with the suffix ":2".
        Fragment page = dock.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + n);
        // Returns null both when the page was never built and when it has no view yet, so callers
        // can poll with waitFor until a figure appears.
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(R.id.valueTextView)).getText().toString();
    }

    /**
     * Compares by identity with the shared DEFAULT_BOLD instance, so a tab counts as bold only
     * when it was given that exact typeface.
     */
    private static boolean bold(ViewGroup tabs, int n) {
        return ((TextView) tabs.getChildAt(n)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void lastDockShowsTheTripItsPointsAndTheInfoOfAnEntry() throws Exception {
        // Dates are formatted in the default time zone, so the zone is pinned to UTC for the
        // expected 8:10 AM and 8:32 AM, and restored in finally so later tests keep their own
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            View view = openDock();
            // Checked before any waiting: the wait view is up as soon as the tab opens, before the
            // answer arrives.
            assertTrue(shown(view, R.id.waitView));
            assertTrue(screen(view).contains("Carregant les dades…"));
            waitFor(() -> shown(view, R.id.infoDataView));
            assertTrue(!shown(view, R.id.waitView) && !shown(view, R.id.emptyView) && !shown(view, R.id.noPointsView));
            assertEquals("Últim trajecte\n12/9/20 8:10 AM\nOrigen: Pl. Catalunya\n12/9/20 8:32 AM\nDestinació: Pg. de Gràcia\n",
                    screen(view.findViewById(R.id.infoDataView)));

            ListView list = view.findViewById(R.id.pointDetailsListView);
            // The details list the trip points and the empty-station points with their sum, 15 +
            // 10 = 25.
            assertEquals("Detall dels punts\nTrajecte\n15\nEstació buida\n10\nTotal\n25\n", screen(view.findViewById(R.id.pointDetailsView)));
            // Only the first row, the trip row, has a visible info button; the other two rows keep
            // it GONE.
            for (int row = 0; row < 3; row++) {
                assertEquals(row == 0 ? View.VISIBLE : View.GONE, list.getChildAt(row).findViewById(R.id.infoButton).getVisibility());
            }
            list.getChildAt(0).findViewById(R.id.infoButton).performClick();
            assertEquals("Trajecte: 15 punts\nPunts per fer el trajecte.\nD'acord\n", dialog());
            // Opening the info dialog must not open the MyStation fragment, which the last test
            // opens by adding a myStation object to the trip.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("MyStation"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theSixDataPagesShowTheTripUnderTabsAndAnimateWhenSelected() throws Exception {
        // Happiness 67 sets the figure that the last pager page draws as smiles.
        server.data().getJSONObject("lastDock").put("happiness", 67);
        View view = openDock();
        // The pager strip is shown and page 0 holds the final points figure 25, so its count-up
        // has finished.
        waitFor(() -> shown(view, R.id.progressView) && "25".equals(page(0)));
        // The tab labels are children of the first child of sliding_tabs, so child n is the tab of
        // page n.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Punts\nDistància\nDesnivell\nCalories\nCO2 estalviat\nFelicitat\n", screen(tabs));
        assertTrue(bold(tabs, 0) && !bold(tabs, 1));

        // Final figures of pages 0 to 4; happiness, on page 5, is checked through its smiles
        // instead.
        String[] figures = {"25", "3200", "38", "96", "0.58"};
        for (int n = 1; n < 5; n++) {
            // Each right arrow moves one page; the page just left is reset to 0 and the new page
            // counts up from 0 to its figure, which waitFor polls for.
            view.findViewById(R.id.progressRightImageButton).performClick();
            idle();
            assertEquals("0", page(n - 1));
            assertTrue(bold(tabs, n) && !bold(tabs, n - 1));
            // An effectively final copy, since the lambda cannot capture the changing loop
            // variable n.
            int shown = n;
            waitFor(() -> figures[shown].equals(page(shown)));
        }

        // After the loop the pager is on page 4, and two clicks end on page 5, the last; the page
        // it left shows its reset decimal figure as 0.00.
        view.findViewById(R.id.progressRightImageButton).performClick();
        view.findViewById(R.id.progressRightImageButton).performClick();
        idle();
        assertTrue(bold(tabs, 5) && "0.00".equals(page(4)));
        // 67% happiness lights 6 of the 9 smiles, one after another
        View happiness = dock.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":5").getView();
        // Waiting on the sixth smile, index 5, lets the lighting run through before indexes 0 and
        // 6 are checked for the drawables they must hold.
        waitFor(() -> smile(happiness, 5) == R.drawable.dock_smile_amarillo_2);
        assertEquals(R.drawable.dock_smile_amarillo_1, smile(happiness, 0));
        assertEquals(R.drawable.dock_smile_gris_3, smile(happiness, 6));

        // Going back left selects the page-4 tab again.
        view.findViewById(R.id.progressLeftImageButton).performClick();
        idle();
        assertTrue(bold(tabs, 4));
        waitFor(() -> "0.58".equals(page(4))); // counted up again from 0
    }

    /**
     * Smiles are found by the view tags "0" to "8" and compared by the resource id Robolectric
     * records when a drawable is created from a resource.
     */
    private static int smile(View page, int n) {
        return shadowOf(((ImageView) page.findViewWithTag("" + n)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTripWithNoPointsShowsTheNoPointsText() throws Exception {
        // The same trip object is edited again later, so the reload after the retry click sees the
        // added message.
        JSONObject trip = server.data().getJSONObject("lastDock");
        // With all six figures at zero, the tab shows the no-points text in place of the pager and
        // the points details.
        for (String figure : new String[]{"points", "height", "distance", "cal", "co2", "happiness"}) {
            trip.put(figure, 0);
        }
        View view = openDock();
        waitFor(() -> shown(view, R.id.noPointsView));
        assertEquals("Dades del trajecte\nAquest trajecte no ha sumat punts.\n", screen(view.findViewById(R.id.noPointsView)));
        assertTrue(shown(view, R.id.infoDataView) && !shown(view, R.id.progressView) && !shown(view, R.id.pointDetailsView));

        // The server's message, when there is one, replaces the text
        trip.put("message", "Trajecte massa curt");
        // The retry button of the info view loads the trip again, now with the message in the
        // data.
        view.findViewById(R.id.infoTryButton).performClick();
        waitFor(() -> shown(view, R.id.noPointsView));
        assertEquals("Dades del trajecte\nTrajecte massa curt\n", screen(view.findViewById(R.id.noPointsView)));
    }

    @Test
    public void aServerErrorShowsTheErrorDialogAndTheTryAgainButtonsReload() throws Exception {
        // Removing lastDock makes that request fail; the removed object is kept to be put back for
        // the last reload.
        JSONObject trip = (JSONObject) server.data().remove("lastDock");
        View view = openDock();
        assertEquals("Error\nNo s'ha pogut connectar amb el servidor. Torna-ho a provar més tard.\nD'acord\n", dialog());
        // button1 is the dialog's positive button, the D'acord above.
        clickDialog(android.R.id.button1);
        assertTrue(!shown(view, R.id.waitView) && !shown(view, R.id.infoDataView) && !shown(view, R.id.emptyView));
        assertNull(page(0)); // no page is built without a trip

        // An empty trip object loads without error but has no data, so the empty view shows.
        server.data().put("lastDock", new JSONObject());
        view.findViewById(R.id.infoTryButton).performClick();
        // The wait view comes back as soon as the retry starts, before the answer.
        assertTrue(shown(view, R.id.waitView));
        waitFor(() -> shown(view, R.id.emptyView));
        assertEquals("Encara no tenim dades del teu últim trajecte.\nTorna-ho a provar\n", screen(view.findViewById(R.id.emptyView)));
        assertTrue(!shown(view, R.id.infoDataView) && !shown(view, R.id.progressView));

        // With the full trip back, the empty view's own retry button reloads it.
        server.data().put("lastDock", trip);
        view.findViewById(R.id.emptyButton).performClick();
        waitFor(() -> shown(view, R.id.infoDataView) && "25".equals(page(0)));
        assertTrue(!shown(view, R.id.emptyView));
    }

    @Test
    public void newBikesAtTheTripsStationOpenMyStationOverTheTab() throws Exception {
        // A trip carrying a myStation object with an earned bike makes the tab open the MyStation
        // fragment over itself once the answer arrives.
        server.data().getJSONObject("lastDock").put("myStation", new JSONObject()
                .put("id", 101).put("name", "Pl. Catalunya").put("playerBikes", 4).put("earnedBikes", 1).put("capacity", 10));
        openDock();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MyStation") != null);
        MyStationFragment station = (MyStationFragment) main.getSupportFragmentManager().findFragmentByTag("MyStation");
        // Lets the fragment finish building its view before its text is read.
        idle();
        String shown = screen(station.getView());
        // The screen text is passed as the message, so a failure shows what was on screen.
        assertTrue(shown, shown.startsWith("La meva estació\nHas aconseguit un ancoratge nou!\n"));
    }
}
