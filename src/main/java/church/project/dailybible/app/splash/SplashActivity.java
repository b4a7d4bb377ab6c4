/*
 * On launch with a connection, the activity starts one of two server checks for the current
 * quarter's data. With no stored data it asks whether the quarter's file exists, and the answer
 * arrives in checkingFileFromServerWithResult. With stored data it checks the version, and
 * returnJSONValueFromURL compares the server's value with the local one. Either path downloads the
 * data or opens MainActivity. A download shows a progress dialog that the user cannot cancel; when
 * it ends, the dialog is dismissed and MainActivity opens. Being offline, or any exception in
 * these steps, opens MainActivity at once.
 */
package church.project.dailybible.app.splash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.DownloadData;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.utils.ReadJsonUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;

import org.json.JSONException;

/**
 * The launcher: makes sure the current quarter's data is stored and up to date, then opens
 * MainActivity (which does the same for next month's quarter). Offline it opens MainActivity at
 * once.
 */
public class SplashActivity extends AppCompatActivity implements ServerUtils.NotifyIndicatorDownloadDataTaskDelegate,
        ServerUtils.CheckingFileFromUrlDelegate, ReadJsonUtil.ReadJsonUtilDelegate {

    /**
     * Set in showIndicatorDownloadData; both end callbacks dismiss it, so they rely on the show
     * callback having run first.
     */
    private ProgressDialog downloadDataIndicatorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utilities.hasConnection(this)) {
            try {
                LectureProvider lectureProvider = new LectureProvider(this);
                // Missing local data leads to the existence check on the server; present data
                // leads to the version check.
                if (!lectureProvider.checkCurrentQuarterDataExisted()) {
                    LectureProvider.checkCurrentQuarterJSONExistedFromServer(this);
                } else {
                    lectureProvider.checkCurrentQuarterDataVersion(this, this);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // The splash is finished so the back button from MainActivity does not return to it.
        finish();
    }

    private void downloadCurrentQuarter() {
        try {
            Log.d("LOG_APP", "DOWNLOAD CURRENT QUARTER --- ");
            // The download runs in the background and reports through this activity's indicator
            // callbacks; a failure to start it opens the main screen.
            new DownloadData(this, this, DownloadData.DownloadType.UPDATE_CURRENT_QUARTER).execute();
        } catch (IOException e) {
            e.printStackTrace();
            startMainActivity();
        }
    }

    @Override
    public void checkingFileFromServerWithResult(boolean result, boolean done) {
        // true means the quarter's file exists on the server, so it is downloaded; otherwise the
        // app continues without it. The second argument is ignored.
        if (result) {
            downloadCurrentQuarter();
        } else {
            startMainActivity();
        }
    }

    @Override
    public void returnJSONValueFromURL(String value) throws JSONException {
        String localVersion = new LectureProvider(this).getVersionDataOfCurrentQuarter();
        Log.d("LOG_APP", "VERSION CURRENT QUARTER FROM URL: " + value + " - LOCAL VERSION: " + localVersion);
        // A null value or one equal to the stored version skips the download; any other value,
        // even an older one, triggers it.
        if (value != null && !value.equals(localVersion)) {
            downloadCurrentQuarter();
        } else {
            startMainActivity();
        }
    }

    @Override
    public void showIndicatorDownloadData() {
        // Indeterminate and not cancelable, so the user cannot dismiss the dialog while data
        // downloads.
        downloadDataIndicatorDialog = ProgressDialog.show(this, null, "\u0110ang t\u1ea3i d\u1eef li\u1ec7u ...", true, false);
    }

    @Override
    public void hideIndicatorDownloadData() {
        // Hiding the indicator also ends the splash, so MainActivity opens however the download
        // finished.
        downloadDataIndicatorDialog.dismiss();
        startMainActivity();
    }

    @Override
    public void onDownloadDataComplete(DownloadData.DownloadType downloadType) {
        // Completion closes the same dialog and opens MainActivity.
        downloadDataIndicatorDialog.dismiss();
        startMainActivity();
    }
}
