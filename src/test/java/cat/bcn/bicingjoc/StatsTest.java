/*
 * Tests the statistics screen by logging in through the shared helpers, opening statistics from
 * the main tabs, and waiting until its wait view is gone. It then checks the texts on screen and
 * what the chart views draw. With the legacy graphics mode, ShadowCanvas records each draw call,
 * so `drawn` redraws a chart onto a bitmap-backed canvas and the test counts its lines, rects,
 * circles, paths and texts. The tests that change `server.data()` do so before `openStats`, so the
 * statistics request gets the changed data.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.StatsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** The statistics screen against the server stand-in, and what its chart views draw (read from the canvas). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StatsTest extends TestSupport {

    private StatsActivity openStats() throws Exception {
        MainTabActivity main = logIn();
        // The alias appears only once the profile request has been answered; the stats button is
        // clicked after that.
        waitFor(() -> text(main, R.id.aliasTextView).equals("laiapedala"));
        main.findViewById(R.id.statsButton).performClick();
        // The click only records the intent in Robolectric, so `open` builds and sets up the
        // activity it names.
        StatsActivity stats = open(nextStarted());
        // The wait view is gone once the statistics request has finished, including the failed
        // request in the error test.
        waitFor(() -> stats.findViewById(R.id.statsWaitView).getVisibility() == View.GONE);
        return stats;
    }

    /** What the chart view of the pager's current page drew. */
    private static ShadowCanvas drawn(StatsActivity stats, int chart) {
        ViewPager pager = stats.findViewById(R.id.viewpager);
        // A one-element array lets the lambda below store its result, since it may only capture
        // effectively final locals.
        View[] page = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // ViewPager places pages side by side, so the current page is the child whose left
                // edge is `currentItem * width`. For example, item 2 in a 480-pixel pager is the
                // child at left 960. Children are scanned in full because their order need not
                // match page order.
                if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    page[0] = pager.getChildAt(i);
                }
            }
            // Retries until the current page has been laid out at its position, which can lag
            // behind a tab change.
            return page[0] != null;
        });
        View view = page[0].findViewById(chart);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws into the recording canvas, whose shadow keeps every call in order.
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static String legend(StatsActivity stats) {
        ShadowCanvas canvas = drawn(stats, R.id.legendView);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Joins the legend labels with single spaces in the order drawn, for example "3 2 1
            // 0".
            labels.append(i > 0 ? " " : "").append(canvas.getDrawnTextEvent(i).text);
        }
        return labels.toString();
    }

    @Test
    public void theProfileOpensTheLastSevenDaysChartedInSixTabsAndTheRoutes() throws Exception {
        StatsActivity stats = openStats();
        String screen = screen(stats.findViewById(R.id.headerTextView).getRootView());
        assertTrue(screen, screen.contains("Estadístiques\nÚltims 7 dies\nCalories\nDistància\nVelocitat mitjana\nPunts\nCO2\nTrajectes\n"
                + "Trajecte més freqüent\nEstació d'origen\nPl. Catalunya\nEstació de destinació\nPg. de Gràcia\n"
                + "Trajecte més ecològic\nEstació d'origen\nSant Pau\nEstació de destinació\nPl. Catalunya\n"));

        // Tab 0, calories: bars on a scale of at least 1.5 x 1000 rounded up to one digit; 96 today, 150 two days ago
        assertEquals("2000 1800 1600 1400 1200 1000 800 600 400 200 0", legend(stats));
        assertEquals(11 + 7, drawn(stats, R.id.gridView).getLinePaintHistoryCount());
        ShadowCanvas bars = drawn(stats, R.id.dataView);
        // There is one rect per day, even for days without calories.
        assertEquals(7, bars.getRectPaintHistoryCount());
        // Rect 6 is today and rect 4 is two days ago, so the rects are drawn oldest first.
        assertEquals(Color.parseColor("#9b4f9e"), bars.getDrawnRect(6).paint.getColor());
        float bottom = bars.getDrawnRect(0).rect.bottom;
        // A day with no calories still gets a rect, flat at the baseline.
        assertEquals(bottom, bars.getDrawnRect(0).rect.top, 0.01);
        // Bar heights are measured from the shared bottom, so they scale linearly: 96 / 150 =
        // 0.64.
        assertEquals(96f / 150, (bottom - bars.getDrawnRect(6).rect.top) / (bottom - bars.getDrawnRect(4).rect.top), 0.001);

        // Tabs 1 to 5, points joined by a line: distance, average speed, points, CO2 and routes (integer steps)
        String[] scales = {"6000 5400 4800 4200 3600 3000 2400 1800 1200 600 0", "20 18 16 14 12 10 8 6 4 2 0",
                "40 36 32 28 24 20 16 12 8 4 0", "0.90 0.81 0.72 0.63 0.54 0.45 0.36 0.27 0.18 0.09 0.00", "3 2 1 0"};
        String[] colours = {"#e57b25", "#1c6eb5", "#ed1d2c", "#6acacf", "#43b749"};
        // The sliding tab strip holds its tab title views in its first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) stats.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int tab = 1; tab <= 5; tab++) {
            click(stats, R.id.statsRightImageButton);
            // The selected tab's title is bold and the one just left goes back to the default
            // typeface.
            assertEquals(Typeface.DEFAULT_BOLD, ((TextView) tabs.getChildAt(tab)).getTypeface());
            assertEquals(Typeface.DEFAULT, ((TextView) tabs.getChildAt(tab - 1)).getTypeface());
            assertEquals(scales[tab - 1], legend(stats));
            ShadowCanvas points = drawn(stats, R.id.dataView);
            // Each of the 7 days gets a circle, and a single path joins them.
            assertEquals(7, points.getCirclePaintHistoryCount());
            assertEquals(1, points.getPathPaintHistoryCount());
            assertEquals(Color.parseColor(colours[tab - 1]), points.getDrawnCircle(0).paint.getColor());
        }
        // After the loop the pager is on tab 5, the routes, whose integer scale has 4 labels.
        assertEquals(4 + 7, drawn(stats, R.id.gridView).getLinePaintHistoryCount());
        click(stats, R.id.statsRightImageButton);
        // Right on the last tab stays there.
        assertEquals(5, ((ViewPager) stats.findViewById(R.id.viewpager)).getCurrentItem());
        click(stats, R.id.statsLeftImageButton);
        // Left goes back to tab 4, so the CO2 scale is drawn again.
        assertEquals("0.90 0.81 0.72 0.63 0.54 0.45 0.36 0.27 0.18 0.09 0.00", legend(stats));
    }

    @Test
    public void noRoutesAndNoTripsShowTheNoInfoTextsAndFlatCharts() throws Exception {
        // `getJSONObject` gives the object held inside the server data, so emptying its entries
        // changes what the server answers.
        JSONObject data = server.data().getJSONObject("stats").put("entries", new JSONArray());
        data.remove("most_used_route");
        data.remove("best_ecoroute");
        StatsActivity stats = openStats();
        // The parent takes in the title and the no-info text; `screen` skips any view that is not
        // visible.
        assertEquals("Trajecte més freqüent\nEncara no hi ha prou informació.\n",
                screen((View) stats.findViewById(R.id.mostUsedLayout).getParent()));
        assertEquals("Trajecte més ecològic\nEncara no hi ha prou informació.\n",
                screen((View) stats.findViewById(R.id.mostEcoLayout).getParent()));
        assertEquals("0", legend(stats));
        assertEquals(11 + 7, drawn(stats, R.id.gridView).getLinePaintHistoryCount());
        assertEquals(7, drawn(stats, R.id.dataView).getRectPaintHistoryCount());
    }

    @Test
    public void aServerErrorShowsTheErrorDialogAndNoRoutes() throws Exception {
        // Without "stats" in the server data the request fails, and the app shows the error
        // dialog.
        server.data().remove("stats");
        StatsActivity stats = openStats();
        // `dialog()` waits until a dialog is showing.
        assertEquals("Error\nNo s'ha pogut connectar amb el servidor. Torna-ho a provar més tard.\nD'acord\n", dialog());
        assertEquals(View.GONE, stats.findViewById(R.id.mostUsedLayout).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.mostEcoLayout).getVisibility());
    }
}
