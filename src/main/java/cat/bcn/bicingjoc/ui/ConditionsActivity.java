/*
 * Shows the localized legal conditions as HTML in a transparent WebView. When started with the
 * showConditionsChangedAlert extra set, it alerts that the conditions changed and shows the accept
 * area. In that mode Back sends the task to the background instead of closing the screen.
 * Accepting sends a create-player request and finishes at once with RESULT_OK, before the response
 * arrives.
 */
package cat.bcn.bicingjoc.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

public class ConditionsActivity extends AppCompatActivity {

    private static final String TAG = ConditionsActivity.class.getSimpleName();

    /**
     * Stays false unless the launching intent's extras set it; read once in onCreate.
     */
    private boolean showChangedAlert = false;

    @Override
    public void onBackPressed() {

        if (this.showChangedAlert) {
            // In changed-conditions mode Back does not return to the previous screen;
            // moveTaskToBack(true) moves the whole task to the background.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickConditionsAccepted(View v) {

        BicingApi api = BicingApi.getInstance(this);
        // The request outcome goes to the two listeners, each built with this activity.
        api.createPlayer(this, null, new ConditionsActivityListener(this),
                new SignUpErrorListener(this));

        // The result is set and the activity finished right away, so the caller sees RESULT_OK
        // regardless of the server response.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.conditions_activity);

        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            // getBoolean returns false when the key is absent.
            this.showChangedAlert = intentBundle.getBoolean("showConditionsChangedAlert");
        }

        if (this.showChangedAlert) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(LanguageManager.getInstance().getString(this, "dialog_notice"))
                    .setMessage(LanguageManager.getInstance().getString(this, "conditions_changed"))
                    .setPositiveButton(LanguageManager.getInstance().getString(this, "dialog_ok"), null);
            dialog.create().show();
        }

        ((ViewGroup) findViewById(R.id.acceptLayout)).setVisibility(this.showChangedAlert ? View.VISIBLE : View.GONE);

        LanguageManager lm = LanguageManager.getInstance();

        TextView headerTextView = findViewById(R.id.headerTextView);
        headerTextView.setText(lm.getString(this, "conditions_title"));

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);

        Button acceptButton = (Button) findViewById(R.id.acceptButton);
        acceptButton.setText(lm.getString(this, "conditions_accept"));

        webView.loadDataWithBaseURL(null, lm.getString(this, "conditions_html"), "text/html", "utf-8", null);
    }

    @Override
    protected void onPause() {

        super.onPause();
        VersionChecker.getInstance().checkVersion(null);
    }

    @Override
    protected void onResume() {

        super.onResume();

        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/legalConditions");
    }
}
