package cat.bcn.bicingjoc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the language of the strings (Catalan or Spanish).
 */
public class LanguageManager {

    public static final int PRIVATE_MODE = 0;
    private static LanguageManager instance;

    /**
     * false means Catalan. Any language other than "es" is treated as Catalan.
     */
    private boolean spanish;
    /**
     * null when no downloaded file could be read for the current language. getString then falls
     * back to string resources.
     */
    private JSONObject strings;

    private LanguageManager() {
        super();
    }

    public synchronized static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public String getLanguageCode() {
        return spanish ? "es" : "ca";
    }

    /**
     * Returns the string with the given name, from the downloaded strings if present,
     * else from the string resources.
     */
    public String getString(Context context, String name) {
        String result = null;
        if (strings != null) {
            // Downloaded Catalan keys carry a "ca_" prefix and Spanish keys do not. For example,
            // "title" is looked up as "ca_title" in Catalan.
            String key = spanish ? name : ("ca_" + name);
            try {
                // A missing key throws JSONException before the assignment, so result stays null
                // and the resource lookup runs.
                result = strings.getString(key);

                // Force Html support
                result = Html.fromHtml(result.replace("\n", "<br />")).toString();
            } catch (JSONException e) {
                // No problem, we could have a resource
            }
        }

        if (result == null) {
            int resId = 0;
            if (!spanish) {
                // Catalan strings should start by "ca_". Try first those
                String key = "ca_" + name;
                resId = context.getResources().
                        getIdentifier(key, "string", context.getPackageName());
            }
            if (resId == 0) {
                // We failed to get the Catalan string, either because we're in Spanish or because
                // the Catalan string does not exist (fallback).
                resId = context.getResources().
                        getIdentifier(name, "string", context.getPackageName());
            }
            // When neither the Catalan nor the plain resource exists, result stays null.
            if (resId != 0) {
                // We have a string resource
                result = context.getResources().getString(resId);
            }
        }
        // May be null when the name exists in neither the downloaded strings nor the resources.
        return result;
    }

    public void loadLanguage(Context context) {
        SharedPreferences prefs = context.
                getSharedPreferences("LanguageFile", PRIVATE_MODE);
        String language = prefs.getString("language", null);

        if (language == null) {
            // With no saved choice the device locale decides, so any non-Spanish locale gives
            // Catalan.
            language = Locale.getDefault().getLanguage();
        }

        spanish = language.equalsIgnoreCase("es");

        loadStrings(context);
    }

    public boolean isSpanish() {
        return spanish;
    }

    /**
     * Loads the strings for the language set.
     */
    public void loadStrings(Context context) {
        FileInputStream fis = null;
        JSONObject obj = null;
        try {
            String langCode = getLanguageCode();

            // Read from app-private storage, for example "strings_ca.json" or "strings_es.json".
            fis = context.openFileInput(
                    String.format("strings_%s.json", langCode));

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader bureader = new BufferedReader(isr);
            String line;
            StringBuilder stringBg = new StringBuilder();

            // readLine strips line breaks, so the lines are joined without them before JSON
            // parsing.
            while ((line = bureader.readLine()) != null) {
                stringBg.append(line);
            }

            obj = new JSONObject(stringBg.toString());
        } catch (Exception e) {
            // That's OK if we don't have the file, we'll fall back to the string resources
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignore) {
                // OK to ignore; nothing else can be done
            }
        }
        // Assigned even when loading failed. Strings from a previous language are cleared to null
        // rather than kept.
        strings = obj;
    }

    public void setLanguage(Activity activity, String language) {

        // Any value other than "es" (case-insensitive) selects Catalan, and it is stored as "ca".
        spanish = language.compareToIgnoreCase("es") == 0;

        SharedPreferences prefs = activity.
                getSharedPreferences("LanguageFile", PRIVATE_MODE);
        SharedPreferences.Editor editor = prefs.edit();
        String value = spanish ? "es" : "ca";
        editor.putString("language", value);
        editor.apply();

        // Strings are reloaded before the broadcast, so receivers read the new language.
        loadStrings(activity);

        // Notify all listening windows, so they update their strings.
        Intent broadcastIntent = new Intent("BicingDidChangeLanguage");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
    }
}
