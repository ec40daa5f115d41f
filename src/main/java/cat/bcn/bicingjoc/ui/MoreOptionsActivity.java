/*
 * Hosts MoreOptionsFragment on its own, passing show_user_content false so that it runs without
 * the user content it shows inside MainTabActivity. The version checker gets the activity on
 * resume and null on pause.
 */
package cat.bcn.bicingjoc.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which supports MoreOptionsFragment
 */
public class MoreOptionsActivity extends AppCompatActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_moreoptions);

		Fragment fragment = new MoreOptionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_user_content", false);
        fragment.setArguments(args);

		androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, "MoreOptionsFragment");
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the cost that the transaction may be lost on restore.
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
