package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.PendingRedemptions;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which shows shop redemptions which are yet to be performed
 */
public class PendingRedemptionsActivity extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pendingredemptions_activity);

		Intent intent = getIntent();
		// The parcelable is passed to the fragment unchanged under the same key, and is null if
		// the caller left it out.
		PendingRedemptions pendingRedemptions = intent.getParcelableExtra("pendingRedemptions");

		Fragment fragment = new PendingRedemptionsFragment();
		Bundle args = new Bundle();
		args.putParcelable("pendingRedemptions", pendingRedemptions);
		fragment.setArguments(args);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, "PendingRedemptions");
		fragmentTransaction.commitAllowingStateLoss();
	}

    @Override
    public void onBackPressed() {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();

        // Some fragments are added to back stack, so when pressing back button, popping the stack is required
        if (fragmentManager != null) {
            // With an empty back stack the activity closes. Otherwise one press pops every entry
            // at once, not one level.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                // pop all other fragments from stack (inclusive) so the home level gets restored again
                fragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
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
