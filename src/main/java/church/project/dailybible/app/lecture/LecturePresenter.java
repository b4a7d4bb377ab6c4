/*
 * Keeps a Calendar for the shown day and the lecture last loaded for it. getLectureFromCurrentDay
 * asks the model for that day and hands the result, possibly null, to the view. Previous and next
 * shift the day by one and reload, while onClickItemFromList only moves it. The presenter builds
 * share links under ServerUtils.WIKI_SERVER, checks through an async task whether a link exists,
 * and enables the share button from the callback. Text size and read flags go to the model.
 * setModel must be called before any method that uses mModel.
 */
package church.project.dailybible.app.lecture;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Keeps the current day (today at first) and loads its lecture into the view; previous, next and
 * a tap in the month's list move the day.
 */
public class LecturePresenter implements MVP_Lecture.ProvidedPresenterOps, MVP_Lecture.RequiredPresenterOps,
        ServerUtils.CheckingFileFromUrlDelegate {

    private MVP_Lecture.RequiredViewOps mView;
    private MVP_Lecture.ProvidedModelOps mModel;

    /**
     * Starts at the device's current date and time when the presenter is built; only the date
     * fields are read later.
     */
    private Calendar currentDay = Calendar.getInstance();
    /**
     * Null before the first load and for days without a lecture; sharing does nothing while it is
     * null.
     */
    private Lecture currentLecture;

    public LecturePresenter(MVP_Lecture.RequiredViewOps view) {
        mView = view;
    }

    public void setModel(MVP_Lecture.ProvidedModelOps model) {
        mModel = model;
    }

    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }

    private String getCurrentDayKey() {
        // Converts the 0-based Calendar month so the key matches the one LectureModel reads in
        // getLecture.
        return Utilities.getDayKey(currentDay.get(Calendar.YEAR), currentDay.get(Calendar.MONTH) + 1,
                currentDay.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void getLectureFromCurrentDay() throws JSONException {
        Log.d("LOG_APP", "CURRENT DAY: " + getCurrentDayKey());
        // The model takes day, month (1-based), year in that order; the loaded lecture is kept for
        // sharing and then shown.
        currentLecture = mModel.getLecture(currentDay.get(Calendar.DAY_OF_MONTH), currentDay.get(Calendar.MONTH) + 1,
                currentDay.get(Calendar.YEAR));
        mView.loadLecture(currentLecture);
    }

    @Override
    public void onClickPreviousDayButton() throws JSONException {
        // Calendar.add rolls over month and year boundaries, so going back from the first of a
        // month lands on the last day of the previous month.
        currentDay.add(Calendar.DAY_OF_MONTH, -1);
        getLectureFromCurrentDay();
    }

    @Override
    public void onClickNextDayButton() throws JSONException {
        // Rolls forward the same way, so the last day of December moves to the first of January of
        // the next year.
        currentDay.add(Calendar.DAY_OF_MONTH, 1);
        getLectureFromCurrentDay();
    }

    @Override
    public void onClickItemFromList(String day) {
        // day must be "YYYY-MM-DD"; split gives year, month and day. Non-numeric parts throw
        // NumberFormatException, and fewer than three parts throw ArrayIndexOutOfBoundsException.
        String[] parts = day.split("-");
        // The month part is 1-based, so 1 is subtracted for Calendar. Nothing is loaded here; the
        // view must call getLectureFromCurrentDay afterwards.
        currentDay.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
    }

    @Override
    public void onClickMenuTextSetting() {
        mView.showPopupSettingText();
    }

    /** The lecture's page on the wiki, named by its title. */
    static String getShareLink(String title) {
        // URLEncoder applies form encoding, so a space in the title becomes "+" and other
        // non-ASCII characters become percent-encoded UTF-8 bytes.
        try {
            return ServerUtils.WIKI_SERVER + "/doc-sach/KTHN/" + URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch should not run; it becomes an
            // unchecked exception rather than a checked one on every caller.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClickMenuShareLecture() {
        // Without a loaded lecture there is nothing to share, so the tap is ignored.
        if (currentLecture != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, currentLecture.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getShareLink(currentLecture.getTitle()));
            // createChooser makes the system ask which app receives the text every time, even when
            // the user has a default.
            getActivityContext().startActivity(Intent.createChooser(intent, "Chia s\u1ebb b\u00e0i h\u1ecdc"));
        }
    }

    @Override
    public void checkShareLinkByLectureTitle(String title) {
        // Offline, the button is disabled at once and no request is made.
        if (Utilities.hasConnection(getActivityContext())) {
            // The request runs in the background; its answer arrives in
            // checkingFileFromServerWithResult, which sets the button.
            new ServerUtils.CheckFileFromUrlTask(this, false).execute(getShareLink(title));
        } else {
            mView.setEnableShareButton(false);
        }
    }

    @Override
    public void checkingFileFromServerWithResult(boolean result, boolean isFromActivity) {
        // isFromActivity is ignored here; only the existence result decides the button.
        mView.setEnableShareButton(result);
    }

    @Override
    public int getLectureTextSize() {
        return mModel.getTextSize();
    }

    @Override
    public void onCompleteChangeTextSize(int newTextSize) {
        mModel.saveTextSize(newTextSize);
    }

    @Override
    public void onChangeCheckingLecture(boolean isChecked) {
        // Saves under the key of currentDay, which is the day most recently set, so it matches the
        // loaded lecture only if the day has not moved since the last load.
        mModel.saveCheckedLecture(getCurrentDayKey(), isChecked);
    }
}
