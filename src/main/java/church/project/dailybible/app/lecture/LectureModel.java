/*
 * Loads a day's lecture from LectureProvider and stamps it with the read flag stored in shared
 * preferences. It also stores read flags and the lecture text size. A read flag's key is
 * KEY_CHECKED_LECTURE plus Utilities.getDayKey(year, month, day). saveCheckedLecture takes that
 * day string already built, so callers must build it with getDayKey for getLecture and the
 * calendar to find the same key.
 */
package church.project.dailybible.app.lecture;

import android.util.Log;

import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.ShareReferenceManager;
import church.project.dailybible.utils.Utilities;

import org.json.JSONException;

/**
 * Lectures from LectureProvider, with the read state and the text size kept in
 * ShareReferenceManager.
 */
public class LectureModel implements MVP_Lecture.ProvidedModelOps {
    /** Followed by the day ("YYYY-MM-DD"); the tracking calendar reads the same keys. */
    public static final String KEY_CHECKED_LECTURE = "KEY_CHECKED_LECTURE_";
    /**
     * The text size is one app-wide value, not stored per lecture.
     */
    private static final String KEY_TEXT_SIZE = "KEY_LECTURE_TEXT_SIZE";
    /**
     * Returned by getTextSize until saveTextSize has stored a value.
     */
    private static final int DEFAULT_TEXT_SIZE = 16;

    private MVP_Lecture.RequiredPresenterOps mPresenter;
    private LectureProvider lectureProvider;

    public LectureModel(MVP_Lecture.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        // The provider is built once from the presenter's activity context, so the presenter's
        // view must already supply a context when the model is constructed.
        lectureProvider = new LectureProvider(mPresenter.getActivityContext());
    }

    @Override
    public Lecture getLecture(int day, int month, int year) {
        Lecture lecture;
        try {
            lecture = lectureProvider.getLectureWithDay(day, month, year);
        } catch (JSONException e) {
            // The quarter's file is there but holds no lecture for that day.
            Log.d("LOG_APP", "NO LECTURE: " + e.getMessage());
            // The caller cannot tell this case from a provider result of null; both mean "no
            // lecture" to the view.
            return null;
        }
        // A missing lecture gets no flag lookup and is returned as null.
        if (lecture != null) {
            // The key arguments run year, month, day, in the reverse order of this method's
            // parameters.
            lecture.setChecked(ShareReferenceManager.loadBooleanReferences(mPresenter.getAppContext(),
                    KEY_CHECKED_LECTURE + Utilities.getDayKey(year, month, day), false));
        }
        return lecture;
    }

    @Override
    public void saveCheckedLecture(String day, boolean isChecked) {
        // day must already be in getDayKey's form; it is appended to the prefix as given.
        ShareReferenceManager.saveBooleanPreferences(mPresenter.getAppContext(), KEY_CHECKED_LECTURE + day, isChecked);
    }

    @Override
    public int getTextSize() {
        // Gives the stored size, or 16 when nothing has been saved yet.
        return ShareReferenceManager.loadIntReferences(mPresenter.getAppContext(), KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    @Override
    public void saveTextSize(int textSize) {
        ShareReferenceManager.saveIntPreferences(mPresenter.getAppContext(), KEY_TEXT_SIZE, textSize);
    }
}
