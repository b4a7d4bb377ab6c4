/*
 * Declares the lecture-list screen's MVP roles. The view supplies contexts, the presenter returns
 * month lists, and the model loads one month's lectures by 1-based month and year.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The month's lecture list MVP contract.
 */
public interface MVP_LectureList {

    interface RequiredViewOps {
        Context getAppContext();

        Context getActivityContext();
    }

    interface ProvidedPresenterOps {
        ArrayList<Lecture> getLectureListInCurrentMonth() throws JSONException;

        /**
         * month and year reach the model unchanged, so the caller must pass a 1-based month, as
         * getLectureListInCurrentMonth does.
         */
        ArrayList<Lecture> getLectureListInMonthAndYear(int month, int year) throws JSONException;
    }

    interface RequiredPresenterOps {
        Context getActivityContext();
    }

    interface ProvidedModelOps {
        /** null when the month has no data. */
        ArrayList<Lecture> getLectureListInMonth(int month, int year) throws JSONException;
    }
}
