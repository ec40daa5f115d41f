/*
 * Shows the game's help screen: onCreate fills the header, subtitle and body text from
 * LanguageManager strings. On resume the screen is reported to ScreenTracker as "/help" and this
 * activity is passed to the version check, and on pause the version check is given null instead.
 */
package cat.bcn.bicingjoc.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity which explains the game (help)
 */
public class InfoViuBicingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoviubicing_activity);

        LanguageManager lm = LanguageManager.getInstance();
        ((TextView) findViewById(R.id.headerTextView)).setText(lm.getString(this, "viubicing_title"));
        ((TextView) findViewById(R.id.sectionTitleTextView)).setText(lm.getString(this, "viubicing_subtitle"));
        ((TextView) findViewById(R.id.textTextView)).setText(lm.getString(this, "viubicing_text"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/help");
    }

    @Override
    protected void onPause() {
        super.onPause();
        VersionChecker.getInstance().checkVersion(null);
    }
}
