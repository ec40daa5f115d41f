/*
 * Opens a MyStationFragment built from the MyStation parcelable and the explanation-mode flag in
 * its intent. The version checker gets this activity on resume and null on pause.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which shows MyStation (using MyStationFragment)
 */
public class MyStationActivity extends AppCompatActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mystation);

        Intent intent = getIntent();
        MyStation myStation = intent.getParcelableExtra("kMyStation_Param");
        // When the caller omits the flag the fragment starts in explanation mode, since the
        // default here is true; a missing station extra is passed on as null.
        boolean isInExplanationMode = intent.getBooleanExtra("kIsInExplanationMode_Param", true);

		MyStationFragment fragment = MyStationFragment.newInstance(myStation, isInExplanationMode);

		androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment, "MyStation");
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
