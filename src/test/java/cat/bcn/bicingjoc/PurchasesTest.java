/*
 * Checks the purchases list, opened straight as PurchasedActivity in purchases mode, and the
 * points history, which is the same activity started from a profile or more options row with that
 * mode off. purchases opens the first mode, and history opens the second and checks the mode flag
 * on the started intent. The error test removes every list from the server data and counts the
 * shown error dialogs as it opens each screen in turn.
 */
package cat.bcn.bicingjoc;

import static cat.bcn.bicingjoc.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.PurchasedActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The purchases, the points history, and the server error of each list. */
public class PurchasesTest extends TestSupport {

    /**
     * The purchases mode extra set to true selects the purchases list.
     */
    private static PurchasedActivity purchases() {
        return open(new Intent(RuntimeEnvironment.getApplication(), PurchasedActivity.class)
                .putExtra("kIsInPurchasesModeParam", true));
    }

    /**
     * Selects the tab, waits for the row's view to exist, clicks it and opens the started intent,
     * which must carry the mode set to false.
     */
    private static PurchasedActivity history(MainTabActivity main, int tab, int button) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(tab);
        waitFor(() -> main.findViewById(button) != null);
        click(main, button);
        Intent intent = nextStarted();
        assertFalse(intent.getBooleanExtra("kIsInPurchasesModeParam", true));
        return open(intent);
    }

    @Test
    public void eachPurchaseShowsNameImageDatesAndExpandsToItsDescription() throws Exception {
        logIn();
        PurchasedActivity activity = purchases();
        ViewGroup list = activity.findViewById(R.id.purchasedListView);
        waitFor(() -> screen(list).contains("Museu"));
        // Dates are formatted with the default locale's short date format, so the expected text is
        // built the same way rather than written out.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        assertEquals("Entrada al Museu Marítim\n400\nComprat el " + format.format(new DateTime("2020-10-02T09:30:00Z").toDate())
                + "\nUtilitzat el " + format.format(new DateTime("2020-10-10T11:00:00Z").toDate()) + "\n", screen(list));
        ImageView image = list.getChildAt(0).findViewById(R.id.iconImageView);
        // The icon can arrive after the text, so it is waited for on its own.
        waitFor(() -> image.getDrawable() != null);

        // A first click expands the row to its description and a second click collapses it.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen(list).endsWith("Una entrada per a una persona.\n"));
        list.getChildAt(0).performClick();
        idle();
        assertFalse(screen(list).contains("Una entrada"));
    }

    @Test
    public void withNoPurchasesTheEmptyTextShowsAndRefreshReloads() throws Exception {
        // The purchases are kept aside and put back for the refresh.
        JSONArray bought = server.data().getJSONArray("purchases");
        server.data().put("purchases", new JSONArray());
        logIn();
        PurchasedActivity activity = purchases();
        waitFor(() -> activity.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        assertEquals("Encara no has comprat res a la botiga.", text(activity, R.id.emptyTextView));

        server.data().put("purchases", bought);
        // With no redemption date, the reloaded purchase shows its code line, which waitFor looks
        // for.
        bought.getJSONObject(0).remove("redemptionDate");
        click(activity, R.id.refreshButton);
        waitFor(() -> screen(activity.findViewById(R.id.purchasedListView)).contains("Codi: MM-4410"));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void theHistoryFromTheProfileShowsEachEntryWithItsSignAndColour() throws Exception {
        PurchasedActivity activity = history(logIn(), R.id.navigation_profile, R.id.pointsViewGroup);
        ViewGroup list = activity.findViewById(R.id.pointsHistoryRecyclerView);
        // Three rows, one for each entry in the breakdown data.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Concepte\nPunts\n", screen(activity.findViewById(R.id.purchasedHeaderViewGroup)));
        assertEquals("Trajecte Pl. Catalunya - Pg. de Gràcia\n+25\nRepte Primers 10 km\n+100\n"
                + "Compra: Entrada al Museu Marítim\n-400\n", screen(list));
        // Positive and negative amounts get different colours: row 0 holds +25 and row 2 holds
        // -400.
        assertEquals(Color.parseColor("#414141"), ((TextView) list.getChildAt(0).findViewById(R.id.amountTextView)).getCurrentTextColor());
        assertEquals(Color.parseColor("#DA2429"), ((TextView) list.getChildAt(2).findViewById(R.id.amountTextView)).getCurrentTextColor());
    }

    @Test
    public void theHistoryFromMoreOptionsShowsTheEmptyTextWithNoEntries() throws Exception {
        server.data().put("breakdown", new JSONArray());
        PurchasedActivity activity = history(logIn(), R.id.navigation_moreoptions, R.id.pointsLogViewGroup);
        waitFor(() -> activity.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        assertEquals("Encara no tens cap moviment de punts.", text(activity, R.id.emptyTextView));
    }

    @Test
    public void eachListShowsTheErrorDialogWhenTheServerFails() throws Exception {
        // Removing these keys makes each of their requests fail.
        for (String list : new String[]{"rankings", "products", "tags", "purchases", "breakdown"}) {
            server.data().remove(list);
        }
        MainTabActivity main = logIn();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(R.id.navigation_ranking);
        // Counts are running totals: the ranking tab adds one, the shop two for products and tags,
        // purchases one and the history one, giving 1, 3, 4 and 5.
        assertErrorDialogs(1);
        tabs.setSelectedItemId(R.id.navigation_shop);
        assertErrorDialogs(3);
        purchases();
        assertErrorDialogs(4);
        history(main, R.id.navigation_profile, R.id.pointsViewGroup);
        assertErrorDialogs(5);
    }

    /**
     * Waits until exactly count dialogs have been shown, then checks the latest one is the server
     * error.
     */
    private static void assertErrorDialogs(int count) {
        waitFor(() -> ShadowDialog.getShownDialogs().size() == count);
        assertEquals("Error\nNo s'ha pogut connectar amb el servidor. Torna-ho a provar més tard.\nD'acord\n", dialog());
    }
}
