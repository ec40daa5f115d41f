/*
 * Shows a localized welcome screen. On confirmation it opens UserDataActivity in registration
 * mode, and when that screen returns RESULT_OK it replaces the whole task with MainTabActivity and
 * closes itself. The version checker gets this activity on create and resume, and null on pause.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

public class LoginWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.loginwelcome_activity);

        VersionChecker.getInstance().checkVersion(this);

        Button ok = (Button) findViewById(R.id.okButton);

        LanguageManager languageManager = LanguageManager.getInstance();

        TextView title = (TextView) findViewById(R.id.headerTextView);
        title.setText(languageManager.getString(this,"viubicing_title"));
        TextView subtitle = (TextView) findViewById(R.id.sectionTitleTextView);
        subtitle.setText(languageManager.getString(this,"viubicing_subtitle"));
        TextView text = (TextView) findViewById(R.id.textTextView);
        text.setText(languageManager.getString(this,"viubicing_text"));
        ok.setText(languageManager.getString(this,"viubicing_ok"));
    }

    /**
     * Starts UserDataActivity with showRegister true under request code 0; onActivityResult reacts
     * only to that same code, so both must change together.
     */
    public void onClickLoginWelcomeOk (View v) {
        Intent i = new Intent(this, UserDataActivity.class);
        i.putExtra("showRegister", true);
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(LoginWelcomeActivity.this, MainTabActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the current task, this one
                // included, so Back from the main tabs cannot return to the welcome or sign-up
                // screens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this,"/gameWelcome");
    }

    @Override
    protected void onPause() {
        super.onPause();
        VersionChecker.getInstance().checkVersion(null);
    }
}
