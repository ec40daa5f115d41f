/*
 * Hosts the main bottom-navigation screen, where each tab item maps to one fragment swapped into
 * the content area. The selected item id is kept in a field, so a tap on the tab already selected
 * does nothing, and the choice survives recreation through the saved-instance bundle. A local
 * broadcast receiver relabels the tabs when the language changes; it is registered in onCreate and
 * unregistered in onDestroy, and onResume relabels the tabs too. On creation it broadcasts a
 * conditions notice when the player has not accepted the conditions, and on destroy it asks the
 * API to cancel its pending request.
 */
package cat.bcn.bicingjoc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.VersionChecker;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Activity which shows main options in tabs and shows user content
 */

public class MainTabActivity extends AppCompatActivity {

    private static final String TAG = MainTabActivity.class.getSimpleName();

	private final static String kState_NavigationSelectedItem = "kState_NavigationSelectedItem";

    /**
     * Menu item id of the current tab, 0 until the first selectTab; resource ids are never 0, so
     * the first selection always differs from it and loads a fragment.
     */
    private int selectedItemId;
    private BottomNavigationView bottomNavigation;

    /**
     * Listens for the local BicingDidChangeLanguage action and refreshes the tab titles; intents
     * with no action or another action are ignored.
     */
    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals("BicingDidChangeLanguage")) {
                    updateTabTitles();
                }
            }
        }
    };

    /**
     * Registering and unregistering use the same LocalBroadcastManager and the same receiver
     * object, so the true call in onCreate must be matched by the false call in onDestroy.
     */
    private void registerLanguageReceiver(boolean doRegister) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		if (doRegister) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("BicingDidChangeLanguage");
			broadcastManager.registerReceiver(languageReceiver, intentFilter);
		} else {
			broadcastManager.unregisterReceiver(languageReceiver);
		}
    }

	/**
	 * Sets each tab's title from the language manager's string for the matching key; the menu must
	 * contain all five of these item ids.
	 */
	private void updateTabTitles() {
        Menu menu = this.bottomNavigation.getMenu();

        LanguageManager language = LanguageManager.getInstance();
        menu.findItem(R.id.navigation_profile).setTitle(language.getString(this, "tabbar_profile"));
        menu.findItem(R.id.navigation_lastdock).setTitle(language.getString(this, "tabbar_lastdock"));
        menu.findItem(R.id.navigation_ranking).setTitle(language.getString(this, "tabbar_ranking"));
        menu.findItem(R.id.navigation_shop).setTitle(language.getString(this, "tabbar_shop"));
        menu.findItem(R.id.navigation_moreoptions).setTitle(language.getString(this, "tabbar_moreoptions"));
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maintab);

        MenuItem selectedItem;
		this.bottomNavigation = (BottomNavigationView) this.findViewById(R.id.bottomNavigationView);
		this.bottomNavigation.setOnNavigationItemSelectedListener(new BottomTabListener(this));
        // On recreation the saved id is copied into selectedItemId before selectTab runs, so the
        // previous and new ids match and no fragment is replaced; the fragment manager restores
        // the fragment it had committed. On a fresh start the first menu item is selected and its
        // fragment is loaded.
        if (savedInstanceState != null) {
            this.selectedItemId = savedInstanceState.getInt(kState_NavigationSelectedItem, 0);
            selectedItem = this.bottomNavigation.getMenu().findItem(this.selectedItemId);
        } else {
            selectedItem = this.bottomNavigation.getMenu().getItem(0);
        }
        selectTab(selectedItem);

		registerLanguageReceiver(true);

		// If a player session exists but the conditions are not accepted, an empty
		// BicingDidReceiveUpdatedConditions local broadcast goes to any receiver registered for
		// that action.
		UserSession userSession = BicingApi.getInstance(this).getPlayer();
        if ((userSession != null) && (!userSession.isConditionsAccepted())) {
            Intent intent = new Intent("BicingDidReceiveUpdatedConditions");

            Context context = this;
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

		BicingApi bicingApi = BicingApi.getInstance(this);
		// Asks the shared API instance to cancel its pending request before the language receiver
		// is unregistered.
		bicingApi.cancelPendingRequest();
		registerLanguageReceiver(false);
    }

    /**
     * Marks the tapped item checked and creates the fragment for its id, but replaces the content
     * only when that id differs from the previous one. Returns true only when a replacement was
     * committed; an unknown id leaves the content as it is and returns false.
     */
    private boolean selectTab(MenuItem item) {
        final int previousSelectedItemId = this.selectedItemId;

        this.selectedItemId = item.getItemId();
        Menu menu = this.bottomNavigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            final boolean isCurrentItem = (menuItem.getItemId() == this.selectedItemId);
            if (isCurrentItem) {
                menuItem.setChecked(true);
            }
        }

        boolean contentReplaced = false;
        Fragment fragment = null;
        if (this.selectedItemId == R.id.navigation_profile) {
            fragment = new ProfileFragment();
        } else if (this.selectedItemId == R.id.navigation_lastdock) {
            fragment = new DockFragment();
        } else if (this.selectedItemId == R.id.navigation_ranking) {
            fragment = new RankingsFragment();
        } else if (this.selectedItemId == R.id.navigation_shop) {
            fragment = new ShopFragment();
        } else if (this.selectedItemId == R.id.navigation_moreoptions) {
            fragment = new MoreOptionsFragment();
            Bundle args = new Bundle();
            // Inside the tabs the options fragment is told to include user content, unlike
            // MoreOptionsActivity, which passes false.
            args.putBoolean("show_user_content", true);
            fragment.setArguments(args);
        }
        if ((fragment != null) && (previousSelectedItemId != this.selectedItemId)) {
            // The fragment's simple class name is used as the transaction tag.
            final String tag = fragment.getClass().getSimpleName();

            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.bottomNavigationContent, fragment, tag);
            fragmentTransaction.commit();

            contentReplaced = true;
        }

        return contentReplaced;
	}

    @Override
    protected void onResume() {
        super.onResume();

        VersionChecker.getInstance().checkVersion(this);
        updateTabTitles();
    }

    @Override
    protected void onPause() {
        super.onPause();

        VersionChecker.getInstance().checkVersion(null);
    }

    /**
     * Stores the selected tab id, which onCreate reads back under the same key with a default of
     * 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save which tab is selected
        outState.putInt(kState_NavigationSelectedItem, this.selectedItemId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Called when an item in the tab bar is tapped
     */
    public static boolean onTabSelected(MainTabActivity activity, MenuItem item) {
        // Static entry point that forwards to the private selectTab, so code outside this class
        // can drive tab switching and receive its replaced-or-not result.
        return activity.selectTab(item);
    }
}
