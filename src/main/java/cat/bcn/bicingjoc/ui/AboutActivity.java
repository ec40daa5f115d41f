/*
 * Shows an about screen with a localized header, a fixed version label and localized HTML in a
 * transparent WebView. On resume it passes itself to the version checker and records the "/about"
 * screen view; on pause it calls the checker again with null.
 */
package cat.bcn.bicingjoc.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.VersionChecker;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        LanguageManager lm = LanguageManager.getInstance();

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(lm.getString(this, "about_title"));

        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionTextView.setText("v1.13.0 (20201209)");

        WebView webView;

        webView = (WebView) findViewById(R.id.webview);
        // A transparent background lets the layout's own background show behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // With null base and history URLs, the localized HTML string is loaded directly as UTF-8
        // text.
        webView.loadDataWithBaseURL(null, lm.getString(this, "about_html"), "text/html", "utf-8", null);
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
        ScreenTracker.getInstance().trackScreen(this, "/about");
    }
}
