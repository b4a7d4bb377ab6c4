/*
 * Shows one month's lectures in a ListView and passes a tapped lecture's day up to its parent
 * CalendarContainerFragment. onCreate wires the MVP objects: the presenter is built with this
 * fragment as its view, the model is built with that presenter, and the model is then set on the
 * presenter. onCreateView fills the list with the current month's lectures. The parent calls
 * onClickNavigateMonth, which asks the presenter for another month and swaps the adapter's data
 * only when that month has lectures.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import church.project.dailybible.R;
import church.project.dailybible.adapter.LectureArrayAdapter;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

public class LectureListFragment extends Fragment implements
        MVP_LectureList.RequiredViewOps, AdapterView.OnItemClickListener {

    private LectureListPresenter mPresenter;
    private ListView lvLectureList;
    private ArrayList<Lecture> arrLectureList;
    private LectureArrayAdapter lectureArrayAdapter;

    public static LectureListFragment newInstance() {
        Bundle args = new Bundle();
        LectureListFragment fragment = new LectureListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUpMVP has to finish here because onCreateView calls mPresenter; a JSONException is
        // only printed.
        try {
            setUpMVP();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lecture_list, container, false);

        lvLectureList = v.findViewById(R.id.lvLectureList);
        try {
            arrLectureList = mPresenter.getLectureListInCurrentMonth();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lectureArrayAdapter = new LectureArrayAdapter(getActivity(), R.layout.list_item_lecture_day, arrLectureList);
        lvLectureList.setAdapter(lectureArrayAdapter);
        lvLectureList.setOnItemClickListener(this);

        return v;
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    /**
     * The presenter is created first because the model's constructor asks it for the activity
     * context at once; setModel then links the model back.
     */
    void setUpMVP() throws JSONException {
        LectureListPresenter presenter = new LectureListPresenter(this);
        LectureListModel model = new LectureListModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;
    }

    /**
     * The tapped row's day string goes to the parent fragment, which must be a
     * CalendarContainerFragment or the cast throws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CalendarContainerFragment)getParentFragment()).onClickItemLectureFromList(arrLectureList.get(position).getDay());
    }

    public boolean onClickNavigateMonth(int month, int year) throws JSONException {
        ArrayList<Lecture> arrLectureList = mPresenter.getLectureListInMonthAndYear(month, year);
        // A null or empty result means no data for that month, and false tells the caller to keep
        // its current month; the list is left as it was.
        if (arrLectureList == null || arrLectureList.size() <= 0) {
            Log.d("LOG_APP", "INVALID MONTH ---");
            return false;
        }

        Log.d("LOG_APP", "VALID MONTH ---");
        lectureArrayAdapter.reloadNewData(arrLectureList);
        return true;
    }
}
