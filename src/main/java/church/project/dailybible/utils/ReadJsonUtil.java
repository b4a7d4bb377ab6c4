/*
 * readStringFromUrlWithKey starts a ReadJsonTask. The task fetches the URL through
 * ServerUtils.readStringFromUrl in the background, parses the body as a JSON object and takes the
 * string under key. onPostExecute then hands that value, or null on any I/O or JSON failure, to
 * the delegate on the main thread.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one string value of a JSON document on the server, off the main thread.
 */
public class ReadJsonUtil {

    public interface ReadJsonUtilDelegate {
        /** value is null when the document or the key could not be read. */
        void returnJSONValueFromURL(String value) throws JSONException;
    }

    /**
     * Returns at once; the answer arrives through the delegate after the task finishes.
     */
    public static void readStringFromUrlWithKey(Context context, String url, String key, ReadJsonUtilDelegate delegate) {
        new ReadJsonTask(key, delegate).execute(url);
    }

    private static class ReadJsonTask extends AsyncTask<String, Void, String> {
        private String key;
        private ReadJsonUtilDelegate delegate;

        ReadJsonTask(String key, ReadJsonUtilDelegate delegate) {
            this.key = key;
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                return new JSONObject(ServerUtils.readStringFromUrl(urls[0])).getString(key);
            } catch (IOException | JSONException e) {
                Log.d("LOG_APP", "READ JSON FAILED: " + urls[0] + " - " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String value) {
            try {
                // A JSONException thrown by the delegate is only printed and never reaches the
                // code that started the task.
                delegate.returnJSONValueFromURL(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
