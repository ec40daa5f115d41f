// Stand-in for the maker's error-logger helper: writes the error to android.util.Log.
package common.logging.core.util;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String message, Exception e) {
        Log.e("ErrorLogger", message, e);
    }
}
