/*
 * Saves login data in the app's "Keychain" SharedPreferences file, either the refresh token alone
 * or the token together with the login id. Writes use apply(), so they return before reaching
 * disk.
 */
package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class KeychainStore {
    /**
     * 0 equals Context.MODE_PRIVATE, so the file is private to this app.
     */
    public static final int PRIVATE_MODE = 0;

    public static void saveRefreshToken(Context context, String refresh) {
        SharedPreferences prefs = context.
                getSharedPreferences("Keychain", PRIVATE_MODE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("refreshtoken", refresh);
        editor.apply();
    }

    /**
     * Both values go through one editor, so they are applied together.
     */
    public static void saveCredentials(Context context, String loginId, String refresh) {
        SharedPreferences prefs = context.
                getSharedPreferences("Keychain", PRIVATE_MODE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userlogin", loginId);
        editor.putString("refreshtoken", refresh);
        editor.apply();
    }
}
