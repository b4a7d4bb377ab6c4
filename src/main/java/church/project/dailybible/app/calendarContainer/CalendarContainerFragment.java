/*
 * Hosts a two-tab pager under a month header with previous and next buttons; page 0 holds the
 * lecture list and page 1 the calendar. It stores the displayed month and year, starting from
 * today. Each button press computes the neighbouring month and asks the list page whether it has
 * lectures for it. Only then does it store the new month, update the header and move the calendar
 * page. A lecture picked in the list passes through here to MainActivity, and then a back press
 * leaves the screen.
 */
package church.project.dailybible.app.calendarContainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.adapter.CalendarContainerPagerAdapter;
import church.project.dailybible.app.LectureList.LectureListFragment;
import church.project.dailybible.app.calendar.CalendarFragment;
import church.project.dailybible.app.main.MainActivity;

import java.util.Calendar;

import org.json.JSONException;

public class CalendarContainerFragment extends Fragment implements View.OnClickListener {
    private TextView txtMonthName;
    private ImageButton btnNextMonth, btnPreviousMonth;
    private CalendarContainerPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private int currentMonth, currentYear;
    private String strMonthName;

    public CalendarContainerFragment() {
    }

    public static CalendarContainerFragment newInstance() {
        Bundle args = new Bundle();
        CalendarContainerFragment fragment = new CalendarContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added to keep months in 1 to 12, the range
        // the navigation arithmetic and header text use; March gives 2 + 1 = 3.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
        strMonthName = "Tháng " + currentMonth + "/" + currentYear;
        // The child fragment manager is used because the pager's pages are nested inside this
        // fragment.
        mPagerAdapter = new CalendarContainerPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_container, container, false);
        btnPreviousMonth = v.findViewById(R.id.btnPreviousMonth);
        btnNextMonth = v.findViewById(R.id.btnNextMonth);
        txtMonthName = v.findViewById(R.id.txtMonthName);

        btnPreviousMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        // strMonthName holds the label for the stored month, so a recreated view shows the last
        // accepted month.
        txtMonthName.setText(strMonthName);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tabLayoutVerse);
        tabLayout.addTab(tabLayout.newTab().setText("NGÀY"));
        tabLayout.addTab(tabLayout.newTab().setText("THEO DÕI"));
        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Swiping the pager moves the tab indicator through this listener, and the tab listener
        // below moves the pager when a tab is tapped, so the two stay in step both ways.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * The chosen day goes to MainActivity before the back press. The host activity must be a
     * MainActivity for the cast.
     */
    public void onClickItemLectureFromList(String mLectureDay) {
        ((MainActivity)getActivity()).onItemLectureListClick(mLectureDay);
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The stored month and year are copied so they stay unchanged until the list page accepts
        // the new month.
        int m = currentMonth;
        int y = currentYear;
        LectureListFragment lectureList = (LectureListFragment) mPagerAdapter.getRegisteredFragment(0);

        switch (view.getId()) {
            case R.id.btnNextMonth:
                Log.d("LOG_APP", "CLICK NEXT MONTH ---");
                // Next wraps past December: month 12 of year y becomes month 1 of year y + 1.
                if (m < 12) {
                    m++;
                } else {
                    y++;
                    m = 1;
                }
                break;
            case R.id.btnPreviousMonth:
                Log.d("LOG_APP", "CLICK PREVIOUS MONTH ---");
                // Previous wraps before January: month 1 of year y becomes month 12 of year y - 1.
                if (m > 1) {
                    m--;
                } else {
                    y--;
                    m = 12;
                }
                break;
        }

        try {
            // The label is built before validation so the not-found dialog can name the requested
            // month; the visible text changes only on success, and a rejected month is not kept.
            strMonthName = "Tháng " + m + "/" + y;
            boolean isValidMonth = lectureList.onClickNavigateMonth(m, y);
            if (isValidMonth) {
                currentMonth = m;
                currentYear = y;
                txtMonthName.setText(strMonthName);
                // The calendar page moves only after the list page accepts the month, so both
                // pages show the same month.
                CalendarFragment calendarFragment = (CalendarFragment) mPagerAdapter.getRegisteredFragment(1);
                calendarFragment.onClickNavigateMonth(m, y);
            } else {
                showNotFoundDataDialog("Không tìm thấy dữ liệu " + strMonthName + ". Vui lòng chờ cập nhật.");
                strMonthName = "Tháng " + currentMonth + "/" + currentYear;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a titled message with a single button that just dismisses the dialog, using the app's
     * AlertDialog style.
     */
    private void showNotFoundDataDialog(String message) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Thông báo")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
