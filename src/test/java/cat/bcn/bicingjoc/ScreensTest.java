/*
 * Opens each activity declared in the manifest and each tab of the main screen while the server
 * does not answer, checking only that the screen gets built. Activities are opened straight from
 * intents built from the package's activity list, with the same extras put on each, so screens
 * that read those extras get a value.
 */
package cat.bcn.bicingjoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.model.PendingRedemptions;
import cat.bcn.bicingjoc.ui.MainTabActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens, with no server answering. */
public class ScreensTest extends TestSupport {

    /**
     * Overrides the support class's hook so that these tests run with no server answer.
     */
    @Override
    protected boolean serverAnswers() {
        return false;
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        MyStation station = new MyStation(101, "Pl. Catalunya", 4, 1, 10);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cat.bcn.bicingjoc", PackageManager.GET_ACTIVITIES).activities;
        // The count is fixed, so adding or removing an activity in the manifest makes this test
        // fail until it is updated.
        assertEquals(17, activities.length);
        for (ActivityInfo info : activities) {
            // Every intent carries the same station, an empty pending list for it and a message,
            // whichever activity it targets.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
                    .putExtra("kMyStation_Param", station)
                    .putExtra("pendingRedemptions", new PendingRedemptions(new ArrayList<>(), new ArrayList<>(), station))
                    .putExtra("message", "Hola");
            Activity activity = open(intent);
            idle();
            // The activity name is the failure message, which names the screen that did not build.
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }

    @Test
    public void everyTabOfTheMainScreenOpens() {
        MainTabActivity activity = open(MainTabActivity.class);
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigationView);
        // Each menu item is selected in turn, and the content container must then hold a fragment;
        // the item's title names a failing tab.
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            MenuItem item = tabs.getMenu().getItem(i);
            tabs.setSelectedItemId(item.getItemId());
            idle();
            assertNotNull(item.getTitle().toString(),
                    ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.bottomNavigationContent));
        }
    }
}
