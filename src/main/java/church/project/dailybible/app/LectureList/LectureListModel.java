/*
 * Acts as the model in the lecture-list MVP. It builds a LectureProvider from the presenter's
 * activity context when constructed, passes month and year lookups straight to it, and lets any
 * JSONException reach the caller.
 */
package church.project.dailybible.app.LectureList;

import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

public class LectureListModel implements MVP_LectureList.ProvidedModelOps {

    private MVP_LectureList.RequiredPresenterOps mPresenter;
    private LectureProvider lectureProvider;

    public LectureListModel(MVP_LectureList.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        lectureProvider = new LectureProvider(this.mPresenter.getActivityContext());
    }

    @Override
    public ArrayList<Lecture> getLectureListInMonth(int m, int y) throws JSONException {
        return lectureProvider.getLectureListInMonth(m, y);
    }
}
