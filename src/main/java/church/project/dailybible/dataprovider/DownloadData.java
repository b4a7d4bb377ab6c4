/*
 * Builds the quarter's file name in the constructor, from the current date or the date one month
 * ahead, and makes sure the DAILY_BIBLE folder exists. On execute, the delegate shows its
 * indicator on the main thread. The background step then fetches the quarter's JSON, parses it and
 * writes both files. Back on the main thread, the task calls onDownloadDataComplete with the
 * download type, or hideIndicatorDownloadData if anything failed.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one quarter's JSON from the wiki and stores it as LectureProvider reads it: the whole
 * answer as "svtk-quy-Q-YYYY.txt" and its "contents" object as "svtk-quy-Q-YYYY-details.txt",
 * under files/DAILY_BIBLE.
 */
public class DownloadData extends AsyncTask<Void, Void, Boolean> {

    /** The current quarter, or the quarter of next month (as LectureProvider counts them). */
    public enum DownloadType { UPDATE_CURRENT_QUARTER, UPDATE_NEXT_QUARTER }

    private Context mContext;
    private ServerUtils.NotifyIndicatorDownloadDataTaskDelegate delegate;
    private DownloadType downloadType;
    /**
     * Fixed at construction, so a task built before a quarter change still fetches the old
     * quarter. The same name serves the URL and both stored file names.
     */
    private String fileName;

    public DownloadData(Context context, ServerUtils.NotifyIndicatorDownloadDataTaskDelegate delegate, DownloadType downloadType) throws IOException {
        this.mContext = context;
        this.delegate = delegate;
        this.downloadType = downloadType;

        Calendar calendar = Calendar.getInstance();
        if (downloadType == DownloadType.UPDATE_NEXT_QUARTER) {
            calendar.add(Calendar.MONTH, 1);
        }
        // Calendar months count from 0, hence the +1. In December the next-quarter type moves to
        // January of the following year: 0+1 gives quarter 1, and the year is read after the same
        // add, so it rolls over too.
        int quarter = Utilities.getQuarterFromMonth(calendar.get(Calendar.MONTH) + 1);
        fileName = "svtk-quy-" + quarter + "-" + calendar.get(Calendar.YEAR);

        File folder = new File(context.getFilesDir(), "DAILY_BIBLE");
        // A folder that cannot be created stops construction with an IOException, so no task
        // exists to execute.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
    }

    @Override
    protected void onPreExecute() {
        delegate.showIndicatorDownloadData();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = ServerUtils.WIKI_SERVER + "/doc-sach/KTHN/" + fileName + "?format=json";
        Log.d("LOG_APP", "DOWNLOAD: " + url);
        try {
            String json = ServerUtils.readStringFromUrl(url);
            // Parsing comes before any write, so an answer without a contents object leaves the
            // stored files untouched and the task reports false.
            String details = new JSONObject(json).getJSONObject("contents").toString();
            FileManager.saveJsonDataToInternalStorage(mContext, "/DAILY_BIBLE", fileName + "-details.txt", details);
            FileManager.saveJsonDataToInternalStorage(mContext, "/DAILY_BIBLE", fileName + ".txt", json);
            return true;
        } catch (IOException | JSONException e) {
            Log.d("LOG_APP", "DOWNLOAD FAILED: " + url + " - " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            try {
                delegate.onDownloadDataComplete(downloadType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            delegate.hideIndicatorDownloadData();
        }
    }
}
