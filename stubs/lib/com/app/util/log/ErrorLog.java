// Stand-in for the maker's error-log helper: writes the error to android.util.Log.
package com.app.util.log;

import android.util.Log;

public class ErrorLog {
    public static void log(String message, Exception e) {
        Log.e("ErrorLog", message, e);
    }
}
