// Stand-in for the maker's RateMeMaybe library: after enough launches and days, asks the user to rate the app, per a fetched JSON document.
package cat.bcn.ratememaybe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RateMeMaybe {

    public interface OnRMMUserChoiceListener {
        void handlePositive();

        void handleNeutral();

        void handleNegative();

        void handleError();
    }

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final FragmentActivity activity;
    private final SharedPreferences prefs;
    private String language = "es";
    private String serviceUrl;
    private OnRMMUserChoiceListener listener;

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("ratememaybe", 0);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /** Counts this launch and shows the dialog if the document's conditions are met. */
    public void run() {
        long now = System.currentTimeMillis();
        if (prefs.getLong("firstLaunchTime", 0) == 0) {
            prefs.edit().putLong("firstLaunchTime", now).apply();
        }
        prefs.edit().putInt("launchCount", prefs.getInt("launchCount", 0) + 1).apply();
        if (prefs.getBoolean("rated", false) || prefs.getBoolean("declined", false)) {
            listener.handleNeutral();
            return;
        }
        load(false);
    }

    /** Shows the dialog whatever the counts. */
    public void forceShow() {
        load(true);
    }

    private void load(final boolean force) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final JSONObject doc = new JSONObject(get(serviceUrl));
                doc.getJSONObject("texts").getJSONObject(language);
                main.post(() -> decide(doc, force));
            } catch (Exception e) {
                main.post(() -> listener.handleError());
            }
        }).start();
    }

    private void decide(JSONObject doc, boolean force) {
        if (activity.isFinishing()) {
            listener.handleError();
            return;
        }
        try {
            long days = (System.currentTimeMillis() - prefs.getLong("firstLaunchTime", 0)) / DAY_MS;
            if (!force && (prefs.getInt("launchCount", 0) < doc.getInt("minLaunches")
                    || days < doc.getInt("minDays"))) {
                listener.handleNeutral();
                return;
            }
            show(doc.getString("storeUrl"), doc.getJSONObject("texts").getJSONObject(language));
        } catch (Exception e) {
            listener.handleError();
        }
    }

    private void show(final String storeUrl, JSONObject texts) throws Exception {
        new AlertDialog.Builder(activity)
                .setTitle(texts.getString("title"))
                .setMessage(texts.getString("message"))
                .setCancelable(false)
                .setPositiveButton(texts.getString("rate"), (d, w) -> {
                    prefs.edit().putBoolean("rated", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    } catch (ActivityNotFoundException e) {
                        // no store or browser: nothing to open
                    }
                    listener.handlePositive();
                })
                .setNeutralButton(texts.getString("later"), (d, w) -> {
                    prefs.edit().putInt("launchCount", 0).apply();
                    listener.handleNeutral();
                })
                .setNegativeButton(texts.getString("never"), (d, w) -> {
                    prefs.edit().putBoolean("declined", true).apply();
                    listener.handleNegative();
                })
                .show();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
