package church.project.dailybible.utils;

import android.os.AsyncTask;
import android.util.Log;

import church.project.dailybible.dataprovider.DownloadData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Talks to the wiki server off the main thread. The server's address is the one the code names;
 * the system property "dailybible.server" (for example http://127.0.0.1:8089) points it at another
 * server, such as the stand-in in stubs/.
 */
public class ServerUtils {
    public static final String WIKI_SERVER = "https://wiki.dailybible.example";

    public interface CheckingFileFromUrlDelegate {
        void checkingFileFromServerWithResult(boolean result, boolean isFromActivity) throws IOException;
    }

    public interface NotifyIndicatorDownloadDataTaskDelegate {
        void showIndicatorDownloadData();

        void hideIndicatorDownloadData();

        void onDownloadDataComplete(DownloadData.DownloadType downloadType) throws JSONException;
    }

    /** The URL as it is opened: the wiki's address replaced by the "dailybible.server" setting. */
    public static String resolveUrl(String url) {
        String server = System.getProperty("dailybible.server");
        if (server != null && !server.isEmpty() && url.startsWith(WIKI_SERVER)) {
            return server + url.substring(WIKI_SERVER.length());
        }
        return url;
    }

    public static HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }

    /** The body of a successful GET, or an IOException for any other answer. */
    public static String readStringFromUrl(String url) throws IOException {
        HttpURLConnection connection = openConnection(url, "GET");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream inputStream = connection.getInputStream()) {
                return FileManager.readString(inputStream);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Answers whether the file at the URL exists on the server (HEAD answered with 200).
     */
    public static class CheckFileFromUrlTask extends AsyncTask<String, Void, Boolean> {
        private CheckingFileFromUrlDelegate delegate;
        private boolean isFromActivity;

        public CheckFileFromUrlTask(CheckingFileFromUrlDelegate delegate, boolean isFromActivity) {
            this.delegate = delegate;
            this.isFromActivity = isFromActivity;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                HttpURLConnection connection = openConnection(urls[0], "HEAD");
                int code = connection.getResponseCode();
                connection.disconnect();
                Log.d("LOG_APP", "CHECK FILE: " + urls[0] + " -> " + code);
                return code == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                Log.d("LOG_APP", "CHECK FILE FAILED: " + urls[0] + " - " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                delegate.checkingFileFromServerWithResult(result, isFromActivity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers whether the server holds a non-empty JSON file at the URL.
     */
    public static class CheckSizeOfJSONFileFromUrlTask extends CheckFileFromUrlTask {

        public CheckSizeOfJSONFileFromUrlTask(CheckingFileFromUrlDelegate delegate, boolean isFromActivity) {
            super(delegate, isFromActivity);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                int size = readStringFromUrl(urls[0]).length();
                Log.d("LOG_APP", "SIZE OF JSON: " + urls[0] + " -> " + size);
                return size > 0;
            } catch (IOException e) {
                Log.d("LOG_APP", "NO JSON: " + urls[0] + " - " + e);
                return false;
            }
        }
    }
}
