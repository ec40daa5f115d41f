/*
 * Tests the redemptions a player can collect: prizes left pending at log-in, and the bikes of a
 * full station, reached from the profile, from the pending list or from the last dock tab. Each
 * test edits the server's data before or after logging in, drives the screens through their
 * buttons, and checks the screen text and the server's data afterwards. Points start at 1250 and
 * each redeem adds its prize, so the totals shown chain from one step to the next. `shown` and
 * `press` wait for the fragments and buttons to appear before the steps that use them.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.MyStationActivity;
import cat.bcn.bicingjoc.ui.PendingRedemptionsActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;

/** My station, the pending redemptions opened after log-in, and the points screen they lead to. */
public class RedemptionsTest extends TestSupport {

    /** The view of the fragment with the tag, once it is shown. */
    private static View shown(FragmentActivity activity, String tag) {
        // A one-element array lets the lambda store the fragment it finds, since a lambda can only
        // capture effectively final locals; the same array then returns it.
        Fragment[] fragment = new Fragment[1];
        // The wait goes on until the fragment is both added and has built its view, because
        // `getView()` is still null between those two steps.
        waitFor(() -> (fragment[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && fragment[0].getView() != null);
        idle();
        return fragment[0].getView();
    }

    /** Clicks the button once it is shown enabled (the screens show their buttons at the end of their animations). */
    private static void press(View view, int id) {
        View button = view.findViewById(id);
        // Both checks are needed because the buttons fade in; clicking while alpha is still below
        // 1 would hit a button the screen does not yet accept.
        waitFor(() -> button.isEnabled() && button.getAlpha() == 1f);
        button.performClick();
        idle();
    }

    private static View redeemButton(View list, int row) {
        // Takes the button of the given child row of the list; row 0 is the top row currently laid
        // out.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.redeemBicingButton);
    }

    private JSONObject pending() throws Exception {
        // The pending object holds the `challenges` and `contests` arrays and the `myStation` that
        // log-in offers for redemption.
        return server.data().getJSONObject("pending");
    }

    /** Makes the player's station one bike short of full and the trip's bike pending, as after a trip that fills it. */
    private void fillTheStation() throws Exception {
        // `put` returns the same object, so `station` is the player's live station, now holding 9
        // bikes.
        JSONObject station = server.data().getJSONObject("player").getJSONObject("myStation").put("playerBikes", 9);
        // The station is copied through `toString` and parsed again so that setting 10 bikes on
        // the pending copy leaves the player's station at 9.
        pending().put("myStation", new JSONObject(station.toString()).put("playerBikes", 10));
    }

    /** Collects the bikes of a full station (the van takes them) and confirms; the points screen comes next. */
    private static View collect(FragmentActivity activity, View station) {
        // The full station shows 10 of 10 bikes, which is the copy put in the pending data or last
        // dock rather than the player's 9.
        assertTrue(screen(station).contains("La teva estació és plena!\nRecull les bicicletes amb la furgoneta i guanya punts.\n10 de 10 bicicletes\nRecull\n"));
        press(station, R.id.doneButton);
        // Two presses are needed before the van text appears; in the refused-station test the
        // error appears at the same second press.
        press(station, R.id.doneButton);
        assertTrue(screen(station).contains("La furgoneta s'emporta les bicicletes\n"));
        return shown(activity, "RedeemPoints");
    }

    @Test
    public void myStationFromTheProfileExplainsTheStationAndGoesBack() throws Exception {
        MainTabActivity main = logIn();
        click(main, R.id.myStationButton);
        MyStationActivity activity = open(nextStarted());
        View station = shown(activity, "MyStation");
        assertEquals("Com funciona la meva estació\nLa teva estació té 4 bicicletes de 10 ancoratges.\n"
                + "Cada trajecte que acabes a la teva estació hi deixa una bicicleta. Quan s'omple, recull les bicicletes i guanya punts.\n"
                + "4 de 10 bicicletes\nTorna\n", screen(station));
        SeekBar slider = station.findViewById(R.id.bikesSeekBar);
        // Integer arithmetic puts the slider at 4/10 of its range, for example 40 on a maximum of
        // 100, matching the 4 of 10 bikes in the text.
        assertEquals(slider.getMax() * 4 / 10, slider.getProgress());
        press(station, R.id.doneButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRedemptionsPendingAtLogInAreRedeemedOneByOne() throws Exception {
        // One challenge and one contest are made pending; with the full station from
        // `fillTheStation` the list holds three items.
        pending().getJSONArray("challenges").put(server.data().getJSONArray("challenges").getJSONObject(0));
        pending().getJSONArray("contests").put(server.data().getJSONArray("contests").getJSONObject(1));
        fillTheStation();
        logIn();
        PendingRedemptionsActivity activity = open(nextStarted());
        View list = shown(activity, "PendingRedemptions");
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(screen(list).startsWith("Tens premis per recollir\nRepte completat\nPrimers 10 km\n+100 punts\nBescanvia\nConcurs guanyat\nNovembre actiu\n+200 punts\nBescanvia\n"));
        assertTrue(screen(list).endsWith("\nMés tard\n"));

        // `findViewById` returns the first match in the hierarchy, so this presses the redeem
        // button of the top row, the challenge.
        press(list, R.id.redeemBicingButton);
        View points = shown(activity, "RedeemPoints");
        // 1250 starting points plus the 100 of the challenge gives 1350.
        assertTrue(screen(points).contains("Has guanyat 100 punts i ara tens un total de 1350 punts."));
        press(points, R.id.doneButton);
        // The redeemed challenge is gone from the list, leaving the contest at the top.
        assertTrue(screen(list).startsWith("Tens premis per recollir\nConcurs guanyat\nNovembre actiu\n"));

        // The top row's button is enabled again after the earlier redeem, so the next press can go
        // through.
        assertTrue(redeemButton(list, 0).isEnabled());
        press(list, R.id.redeemBicingButton);
        points = shown(activity, "RedeemPoints");
        // 1350 plus the contest's 200 gives 1550.
        assertTrue(screen(points).contains("Has guanyat 200 punts i ara tens un total de 1550 punts."));
        press(points, R.id.doneButton);
        assertTrue(screen(list).startsWith("Tens premis per recollir\nLa meva estació és plena\n10 bicicletes per recollir a la teva estació\n10 ancoratges\nRecull\n"));

        press(list, R.id.redeemBicingButton);
        // Redeeming the station opens the MyStation screen inside the same activity, where the
        // bikes are collected.
        points = collect(activity, shown(activity, "MyStation"));
        // 1550 plus the 150 of the full station gives 1700, which the server must also hold.
        assertTrue(screen(points).contains("Has guanyat 150 punts i ara tens un total de 1700 punts."));
        assertEquals(1700, server.data().getJSONObject("player").getInt("points"));
        assertEquals(0, server.data().getJSONObject("player").getJSONObject("myStation").getInt("playerBikes"));
        // Both pending arrays are emptied on the server once all three items are redeemed.
        assertEquals(0, pending().getJSONArray("challenges").length() + pending().getJSONArray("contests").length());
        press(points, R.id.doneButton);
        // With no item left, leaving the points screen closes the pending list.
        assertTrue(activity.isFinishing());
    }

    /** Fills the station with the last dock's trip, opens the last dock tab and collects the bikes there. */
    private View collectAtTheLastDock(MainTabActivity main) throws Exception {
        // Must run first so the last dock's copy below takes the player's station with 9 bikes.
        fillTheStation();
        server.data().getJSONObject("lastDock").put("myStation", new JSONObject(
                server.data().getJSONObject("player").getJSONObject("myStation").toString()).put("earnedBikes", 1));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_lastdock);
        // Selecting the last dock tab shows the MyStation fragment in the main activity rather
        // than in a separate one.
        return collect(main, shown(main, "MyStation"));
    }

    @Test
    public void aFullStationOfTheLastDockIsCollectedAndThePointsShareable() throws Exception {
        MainTabActivity main = logIn();
        View points = collectAtTheLastDock(main);
        assertTrue(screen(points).startsWith("Enhorabona!\n"));
        // Only the station's 150 is added here, so 1250 becomes 1400.
        assertTrue(screen(points).contains("Has guanyat 150 punts i ara tens un total de 1400 punts."));
        assertTrue(screen(points).endsWith("Continua\nComparteix\n"));

        press(points, R.id.shareButton);
        Intent chooser = nextStarted();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = nextStarted(); // the pending redemptions screen opened at log-in comes first
        }
        // The chooser wraps the real share intent in `EXTRA_INTENT`.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("He guanyat 150 punts a Bicing Joc!", share.getStringExtra(Intent.EXTRA_TEXT));
        press(points, R.id.doneButton);
        // Continuing removes both the points fragment and the station fragment from the main
        // activity.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RedeemPoints"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MyStation"));
    }

    @Test
    public void backFromThePointsShowsTheStationCardAgain() throws Exception {
        MainTabActivity main = logIn();
        collectAtTheLastDock(main);
        // Back pops the points screen and brings the station fragment back with its card animation
        // restarting.
        main.getOnBackPressedDispatcher().onBackPressed();
        View station = shown(main, "MyStation");
        waitFor(() -> station.findViewById(R.id.cardViewGroup).getAlpha() == 1f); // the card animates in again
    }

    @Test
    public void aRefusedStationRedeemShowsTheErrorAndAbortLeavesTheStation() throws Exception {
        // Unlike `fillTheStation`, no `myStation` is put into the pending data, so the server
        // refuses the station redeem.
        server.data().getJSONObject("player").getJSONObject("myStation").put("playerBikes", 9);
        server.data().getJSONObject("lastDock").put("myStation", new JSONObject(
                server.data().getJSONObject("player").getJSONObject("myStation").toString()).put("earnedBikes", 1));
        MainTabActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_lastdock);
        View station = shown(main, "MyStation");
        press(station, R.id.doneButton);
        press(station, R.id.doneButton);
        assertTrue(dialog().contains("Error\nNo s'ha pogut connectar amb el servidor."));
        // Accepting the error leaves the station screen with its done button so the redeem can be
        // retried.
        clickDialog(android.R.id.button1);
        assertTrue(station.findViewById(R.id.doneButton).isShown());
        press(station, R.id.doneButton);
        dialog();
        // The second button of the dialog shown after the next press aborts and removes the
        // station fragment.
        clickDialog(android.R.id.button2);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MyStation"));
    }

    @Test
    public void aRefusedRedeemShowsTheErrorAndKeepsTheItemAndSkipCloses() throws Exception {
        // Challenge index 2 is made pending, and its redeem ends in the connection error below.
        pending().getJSONArray("challenges").put(server.data().getJSONArray("challenges").getJSONObject(2));
        logIn();
        PendingRedemptionsActivity activity = open(nextStarted());
        View list = shown(activity, "PendingRedemptions");
        press(list, R.id.redeemBicingButton);
        assertTrue(dialog().contains("Error\nNo s'ha pogut connectar amb el servidor."));
        clickDialog(android.R.id.button1);
        // After the refused redeem the item is still listed and its button enabled again; only the
        // skip button closes the screen.
        assertTrue(screen(list).startsWith("Tens premis per recollir\nRepte completat\nMuntanyenc\n"));
        assertTrue(redeemButton(list, 0).isEnabled());
        assertFalse(activity.isFinishing());
        press(list, R.id.skipButton);
        assertTrue(activity.isFinishing());
    }
}
