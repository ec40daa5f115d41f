// Stand-in for the maker's version-control library: fetches a JSON version document and shows a forced or suggested update dialog.
package lib.common.versioncontrol.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionFetcher {

    public interface VersionFetchListener {
        void onError(Exception error);

        void onDismiss();

        void onChoice(boolean positive);
    }

    public static void fetch(final FragmentActivity activity, final String url, final String language,
                             final VersionFetchListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject doc = new JSONObject(get(url));
                String own = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                boolean forced = compare(own, doc.getString("minimumVersion")) < 0;
                boolean suggested = compare(own, doc.getString("latestVersion")) < 0;
                JSONObject texts = doc.getJSONObject("texts").getJSONObject(language);
                Bundle args = new Bundle();
                args.putBoolean("forced", forced);
                args.putString("storeUrl", doc.getString("storeUrl"));
                args.putString("title", texts.getString("title"));
                args.putString("message", texts.getString(forced ? "forced" : "suggested"));
                args.putString("update", texts.getString("update"));
                args.putString("later", texts.getString("later"));
                main.post(() -> decide(activity, forced, suggested, args, listener));
            } catch (final Exception e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    private static void decide(FragmentActivity activity, boolean forced, boolean suggested,
                               Bundle args, VersionFetchListener listener) {
        if (!forced && !suggested) {
            listener.onDismiss();
            return;
        }
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            if (!forced) {
                listener.onDismiss();
            }
            return;
        }
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "fragment_alert");
    }

    /** Compares dotted versions numerically, part by part (missing parts count as 0). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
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

    static void openStore(Context context, String storeUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            // no store or browser: nothing to open
        }
    }

    /** The update dialog; a forced one stays up whatever the user does. */
    public static class UpdateDialog extends DialogFragment {
        VersionFetchListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = requireArguments();
            final boolean forced = args.getBoolean("forced");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(args.getString("update"), null);
            if (!forced) {
                builder.setNegativeButton(args.getString("later"), (d, which) -> {
                    if (listener != null) {
                        listener.onChoice(false);
                    }
                });
            }
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Own click handler on "update" so a forced dialog is not dismissed by it.
            dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(v -> {
                        openStore(requireActivity(), args.getString("storeUrl"));
                        if (!forced) {
                            dismiss();
                            // a forced update hands nothing back: the app must not go on
                            if (listener != null) {
                                listener.onChoice(true);
                            }
                        }
                    }));
            return dialog;
        }
    }
}
