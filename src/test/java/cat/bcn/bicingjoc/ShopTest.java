/*
 * Tests the shop tab and activity: the listed items with their cost and image, the category
 * filter, the expanded item with its conditions, buying with confirmation and a progress dialog,
 * refused or failed purchases, and the way to the purchases list. `shop` logs in and opens the
 * shop tab, storing the main activity and the list in fields that `row` and `buy` then use. The
 * tall screen qualifier lets the list lay out every row at once, since `row` only searches the
 * laid-out children.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.PurchasedActivity;
import cat.bcn.bicingjoc.ui.ShopActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shop: items, filter, conditions, buying, and its way to the purchases. */
@Config(qualifiers = "h2000dp")
public class ShopTest extends TestSupport {

    /**
     * Set by `shop`; tests that call `shop` use these fields afterwards.
     */
    private MainTabActivity main;
    private ViewGroup list;

    /** The row of the list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screen(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error message includes the whole list text, so a failing lookup shows what the list
        // did hold.
        throw new AssertionError("no row with " + text + " in\n" + screen(list));
    }

    private void shop() throws Exception {
        main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_shop);
        // The list view is looked up again on each try because the tab's fragment builds it later,
        // and the wait ends only once the last item has loaded.
        waitFor(() -> (list = main.findViewById(R.id.challengesListView)) != null && screen(list).contains("Concert de Nadal"));
    }

    /** Expands the item and clicks its buy button, then the confirmation's. */
    private void buy(String item, String description) {
        row(list, item).performClick();
        idle();
        // Expanding adds a separate detail row holding the description, where the buy button
        // lives.
        row(list, description).findViewById(R.id.activateButton).performClick();
        dialog();
        clickDialog(android.R.id.button1);
    }

    private static void chooseFilter(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void theShopShowsTheItemsWithCostAndImageAndThePlayersPoints() throws Exception {
        logIn();
        ShopActivity activity = open(ShopActivity.class);
        ViewGroup items = activity.findViewById(R.id.challengesListView);
        waitFor(() -> screen(items).contains("Concert de Nadal"));
        assertEquals("Entrada al Museu Marítim\n400 punts\nRevisió de la bicicleta\n900 punts\n"
                + "Samarreta Bicing\n2000 punts\nConcert de Nadal\n300 punts\n", screen(items));
        assertEquals("Tens 1250 punts", text(activity, R.id.userPointsTextView));
        ImageView image = row(items, "Samarreta").findViewById(R.id.iconImageView);
        // The image loads in the background, so the test waits for its drawable.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void aFilterShowsOnlyTheItemsWithItsTag() throws Exception {
        shop();
        click(main, R.id.filterButton);
        assertEquals("Filtra per categoria\nTots els productes\nCultura\nBici\n", dialog());
        // Index 2 picks the third option, "Bici", which keeps the two bike items.
        chooseFilter(2);
        assertEquals("Filtre: Bici", text(main, R.id.filterButton));
        assertEquals("Revisió de la bicicleta\n900 punts\nSamarreta Bicing\n2000 punts\n", screen(list));
        click(main, R.id.filterButton);
        chooseFilter(0);
        assertEquals("Filtre: Tots", text(main, R.id.filterButton));
        assertTrue(screen(list).contains("Entrada al Museu Marítim") && screen(list).contains("Concert de Nadal"));
    }

    @Test
    public void anExpandedItemShowsDescriptionBuyButtonAndConditions() throws Exception {
        shop();
        row(list, "Entrada al Museu").performClick();
        idle();
        View detail = row(list, "Una entrada per a una persona.");
        assertEquals("Una entrada per a una persona.\nCondicions\nCompra\n", screen(detail));
        detail.findViewById(R.id.conditionsButton).performClick();
        assertEquals("Condicions\nVàlida fins al 31/01/2021.\nD'acord\n", dialog());
        clickDialog(android.R.id.button1);

        row(list, "Samarreta").performClick();
        idle();
        detail = row(list, "Samarreta de cotó orgànic.");
        assertEquals("Samarreta de cotó orgànic.\nCompra\n", screen(detail));
        // The shirt costs 2000 points against the player's 1250, and its buy button does not take
        // clicks.
        assertFalse(detail.findViewById(R.id.activateButton).isClickable());
    }

    @Test
    public void buyingConfirmsWaitsShowsTheResultAndLowersThePoints() throws Exception {
        shop();
        row(list, "Entrada al Museu").performClick();
        idle();
        row(list, "Una entrada per a una persona.").findViewById(R.id.activateButton).performClick();
        // The remaining points in the confirmation are 1250 minus 400, that is 850.
        assertEquals("Confirma la compra\nAquest producte costa 400 punts. Després de la compra et quedaran 850 punts. "
                + "Vols comprar-lo?\nCancel·la\nCompra\n", dialog());
        clickDialog(android.R.id.button1);
        waitFor(() -> text(main, R.id.userPointsTextView).equals("Tens 850 punts"));
        assertEquals("Una entrada per a una persona.\nD'acord\n", dialog());
        Dialog wait = ShadowDialog.getShownDialogs().stream()
                .filter(d -> screen(d.getWindow().getDecorView()).contains("Processant la compra…")).findFirst().get();
        // The progress dialog has closed by the time the result dialog shows.
        assertFalse(wait.isShowing());
        assertEquals(850, server.data().getJSONObject("player").getInt("points"));

        clickDialog(android.R.id.button1);
        click(main, R.id.purchasedButton);
        Intent purchases = nextStarted();
        // The purchases screen is opened in purchases mode through this extra.
        assertTrue(purchases.getBooleanExtra("kIsInPurchasesModeParam", false));
        PurchasedActivity activity = open(purchases);
        // Each purchase is listed with a code that starts with the product id.
        waitFor(() -> screen(activity.findViewById(R.id.purchasedListView)).contains("Codi: P1-"));
    }

    @Test
    public void aRefusedOrFailedPurchaseShowsItsDialog() throws Exception {
        shop();
        // The product is disabled on the server after the list has loaded, so the app still offers
        // it and the server refuses it.
        server.data().getJSONArray("products").getJSONObject(0).put("enabled", false); // sold out since the list loaded
        buy("Entrada al Museu", "Una entrada per a una persona.");
        waitFor(() -> dialog().contains("No es pot comprar"));
        assertEquals("No es pot comprar: Entrada al Museu Marítim\nD'acord\n", dialog());
        // A refused purchase leaves the points at 1250.
        assertEquals("Tens 1250 punts", text(main, R.id.userPointsTextView));
        clickDialog(android.R.id.button1);

        // The product's id on the server is changed after the list has loaded, and buying it ends
        // in the connection error.
        server.data().getJSONArray("products").getJSONObject(1).put("id", "P9");
        buy("Revisió de la bicicleta", "Revisió completa a un taller col·laborador.");
        waitFor(() -> dialog().startsWith("Error"));
        assertEquals("Error\nNo s'ha pogut connectar amb el servidor. Torna-ho a provar més tard.\nD'acord\n", dialog());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && screen(d.getWindow().getDecorView()).contains("Processant la compra…")));
        clickDialog(android.R.id.button1);
        // Accepting that error finishes the main activity.
        assertTrue(main.isFinishing());
    }
}
