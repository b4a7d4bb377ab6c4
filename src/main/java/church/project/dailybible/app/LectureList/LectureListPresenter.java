/*
 * Serves the lecture-list view by asking its model for one month's lectures. setModel must be
 * called before either list method, because both go straight to mModel.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Passes the list's month requests to the model.
 */
public class LectureListPresenter implements MVP_LectureList.ProvidedPresenterOps, MVP_LectureList.RequiredPresenterOps {

    private MVP_LectureList.RequiredViewOps mView;
    private MVP_LectureList.ProvidedModelOps mModel;

    public LectureListPresenter(MVP_LectureList.RequiredViewOps view) {
        mView = view;
    }

    /**
     * Must run before any list request; mModel starts out null.
     */
    public void setModel(MVP_LectureList.ProvidedModelOps model) {
        mModel = model;
    }

    @Override
    public ArrayList<Lecture> getLectureListInCurrentMonth() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so March comes back as 2 and is sent to the model as 3. The
        // model takes months 1 to 12.
        ArrayList<Lecture> lectures = mModel.getLectureListInMonth(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        // Only this method turns a null "no data" result into an empty list.
        // getLectureListInMonthAndYear passes null through to its caller.
        return lectures == null ? new ArrayList<Lecture>() : lectures;
    }

    @Override
    public ArrayList<Lecture> getLectureListInMonthAndYear(int month, int year) throws JSONException {
        return mModel.getLectureListInMonth(month, year);
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }
}
