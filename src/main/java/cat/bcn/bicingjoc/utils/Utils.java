package cat.bcn.bicingjoc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Date;
import java.util.Locale;

/**
 * The app's view, text, dialog and device helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Converts design units (dp) to pixels, keeping the sign.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel and keeps the sign. For example, 10 dp at density 1.5 gives
        // 15 px, 3 dp gives 5 px (4.5 rounds up) and -10 dp gives -15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the soft keyboard of the activity.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from; without the
        // input service there is nothing to call.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Whether the device has a network connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device counts as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The text with the part equal to {@code bold} in bold.
     */
    public static SpannableStringBuilder boldText(String text, String bold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first occurrence is made bold. When bold does not occur, the text comes back
        // without spans.
        int start = text.indexOf(bold);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The width a progress bar layout gives to its filled part, or 0 while it is not laid out wide enough
     * to hold the bar image; once it is, the layout listener is no longer needed and is removed.
     */
    public static int progressBarWidth(ViewGroup layout, int imageWidth, ViewTreeObserver.OnGlobalLayoutListener listener) {
        int width = layout.getWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        // Before layout the width is 0, and it is below 0 when padding exceeds it. The listener
        // stays registered, so the check runs again on the next layout pass.
        if (width <= 0 || width < imageWidth) {
            return 0;
        }
        // Removed only once the bar fits, so later layouts do not recompute the width.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        return width;
    }

    /**
     * Date and time of an epoch time in seconds, in the device's format.
     */
    public static String formatDateTime(Context context, long seconds) {
        // Seconds to milliseconds; seconds is a long, so the product cannot overflow an int.
        Date date = new Date(seconds * 1000);
        // Date, a space, then time, for example "12/9/20 8:10 AM" in the device's formats.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Applies the app's language to the locale used for numbers, dates and resources.
     */
    public static void applyLanguage(Activity activity) {
        Locale locale = new Locale(LanguageManager.getInstance().getLanguageCode());
        // The default locale is what number and date formatting use when no locale is passed.
        Locale.setDefault(locale);
        // Both contexts are updated, so strings and formats loaded through the activity or through
        // the application agree.
        for (Context context : new Context[]{activity, activity.getApplicationContext()}) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Adds the button with the localized text of {@code key} to the dialog and shows it.
     */
    public static void showDialogWithButton(LanguageManager languageManager, Context context, String key,
                                            AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(languageManager.getString(context, key), listener).create().show();
    }
}
