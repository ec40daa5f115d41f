/*
 * Shows a ShopFragment as the activity's only content, committing the replace while allowing state
 * loss. The version checker gets this activity on resume and null on pause.
 */
package cat.bcn.bicingjoc.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which shows the Shop fragment
 */
public class ShopActivity extends AppCompatActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.shop_activity);
        
        ShopFragment fragment = new ShopFragment();
        
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tagged ShopFragment, so the fragment manager can find it again by that tag.
        fragmentTransaction.replace(R.id.content_frame, fragment, "ShopFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		VersionChecker.getInstance().checkVersion(this);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		
		VersionChecker.getInstance().checkVersion(null);
	}
}
