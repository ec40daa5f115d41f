/*
 * Tests the tip fragment, found by the tag "tipsFragment", which appears on the first visit of the
 * profile, challenges, rankings, shop and statistics. Closing a tip removes that fragment, and
 * later visits show no tip. This holds even after a new login, so the closed state outlives the
 * activity. Challenges and statistics are opened as activities of their own, while rankings and
 * shop are bottom-navigation tabs of the main activity.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.ui.ChallengesActivity;
import cat.bcn.bicingjoc.ui.MainTabActivity;
import cat.bcn.bicingjoc.ui.StatsActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The tip shown on the first visit of the profile, challenges, rankings, shop and statistics. */
public class TipsTest extends TestSupport {

    private static Fragment tips(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit before the lookup.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("tipsFragment");
    }

    private static FragmentActivity tab(MainTabActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        idle();
        return main;
    }

    @Test
    public void theFirstVisitOfTheProfileShowsItsTipUntilClosed() throws Exception {
        MainTabActivity main = logIn();
        Fragment tips = tips(main);
        String shown = screen(tips.getView());
        assertTrue(shown, shown.startsWith("El teu perfil\nAquí veus els teus punts"));
        ImageView image = tips.getView().findViewById(R.id.imageView);
        assertEquals(R.drawable.profile_tip_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        View close = tips.getView().findViewById(R.id.closeButton);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Once closed, no fragment is left under the tag.
        assertNull(tips(main));

        // A second login opens a new main activity, and it shows no profile tip.
        assertNull(tips(logIn()));
    }

    @Test
    public void theFirstVisitOfChallengesRankingsShopAndStatisticsShowsItsTip() throws Exception {
        MainTabActivity main = logIn();
        // The profile tip is closed first, so that each lookup below finds only the tip of the
        // screen visited.
        tips(main).getView().findViewById(R.id.closeButton).performClick();
        String[] titles = {"Reptes", "Rànquings", "Botiga", "Estadístiques"};
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                FragmentActivity visit = i == 0 ? open(ChallengesActivity.class) : i == 3 ? open(StatsActivity.class)
                        : tab(main, i == 1 ? R.id.navigation_ranking : R.id.navigation_shop);
                Fragment tips = tips(visit);
                if (round == 0) {
                    assertTrue(titles[i], screen(tips.getView()).startsWith(titles[i] + "\n"));
                    tips.getView().findViewById(R.id.closeButton).performClick();
                } else {
                    // In the second round every screen has been seen, so no tip is found.
                    assertNull(titles[i], tips);
                }
            }
            // Each round goes back to the profile tab.
            tab(main, R.id.navigation_profile);
        }
    }
}
