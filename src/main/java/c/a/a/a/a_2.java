package c.a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.util.log.ErrorLog;

import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * The app's own dialog and logging helpers (kept under the name their callers use).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Adds the button with the localized text of {@code key} to the dialog and shows it.
     */
    public static void g(LanguageManager languageManager, Context context, String key, AlertDialog.Builder builder,
                         DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(languageManager.getString2(context, key), listener).create().show();
    }

    /**
     * Logs an error.
     */
    public static void h(String message, Exception e) {
        ErrorLog.log(message, e);
    }
}
