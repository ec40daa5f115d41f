/*
 * Downloads the Android app configuration, stores its Spanish and Catalan string tables as private
 * files, and then has LanguageManager reload its strings. fetchConfig queues a GET request on
 * BicingApi's queue, and a successful response goes to handleConfigResponse. Both the offline path
 * and the response handler release the semaphore of the listener, which must be a
 * SemaphoreReleaseCallback.
 */
package cat.bcn.bicingjoc.network;

import android.content.Context;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.SemaphoreReleaseCallback;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.Utils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import com.app.util.log.ErrorLog;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public class AppConfigLoader
{
    private static AppConfigLoader instance;

    /**
     * Lazily creates the single shared loader; synchronized so concurrent first calls still build
     * only one.
     */
    public static synchronized AppConfigLoader getInstance()
    {
        if (instance == null) {
            instance = new AppConfigLoader();
        }

        return instance;
    }

    public interface ConfigListener
    {
    }

    public void fetchConfig(Context context, ConfigListener listener)
    {
        final Context ctx = context.getApplicationContext();
        if (Utils.isNetworkAvailable(ctx)) {
            final String url = String.format("%s/api/v1/app-config/android", ctx.getString(R.string.api_base_url));

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    (JSONObject response) -> handleConfigResponse(ctx, listener, response),
                    new ReleaseOnErrorListener(listener));

            BicingApi.getInstance(ctx).addToQueue(req);
        }
        else {
            // No request is made offline, so the semaphore is released here to let a waiting
            // caller continue; a listener of another type throws ClassCastException.
            if (listener != null) {
                SemaphoreReleaseCallback callback = (SemaphoreReleaseCallback)listener;
                callback.semaphore.release();
            }
        }
    }

    public void handleConfigResponse(Context context, ConfigListener listener, JSONObject response)
    {
        // A missing "strings" object or language key skips the remaining saves and the reload, but
        // the release below still runs.
        try {
            JSONObject json = response.getJSONObject("strings");
            saveStrings(context, json.getString("es"), "es");
            saveStrings(context, json.getString("ca"), "ca");

            LanguageManager.getInstance().loadStrings(context);
        }
        catch (Exception ex) {

           ErrorLog.log("Error: reading app-config json data: ", ex);
        }

        if (listener != null) {
            SemaphoreReleaseCallback callback = (SemaphoreReleaseCallback)listener;
            callback.semaphore.release();
        }
    }

    /**
     * Writes the raw table to the app-private file strings_<lang>.json, for example
     * strings_ca.json for "ca", replacing earlier content; returns true only when every write step
     * completed, a result ignored here.
     */
    private static boolean saveStrings(Context context, String strings, String lang)
    {
        boolean reply = false;

        try (FileOutputStream stream = context.openFileOutput(String.format("strings_%s.json", lang), Context.MODE_PRIVATE);
             OutputStreamWriter writer = new OutputStreamWriter(stream)) {
            writer.append(strings);
            writer.close();
            stream.flush();
            stream.close();
            reply = true;
        }
        catch (Exception ex) {
            ErrorLog.log("Error saving downloaded strings: ", ex);
        }

        return reply;
    }


}
