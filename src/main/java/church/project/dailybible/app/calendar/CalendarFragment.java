/*
 * Draws one month in a GridView. The grid shows seven weekday labels, then enough blank cells to
 * place day 1 in its Monday-first column, then one cell per day. A day cell is filled when the
 * preference LectureModel.KEY_CHECKED_LECTURE plus that day's key is true. The shown month starts
 * as the device's current month in onCreate. onClickNavigateMonth switches the month and redraws,
 * which needs gvCalendar, so it must come after onCreateView.
 */
package church.project.dailybible.app.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.app.lecture.LectureModel;
import church.project.dailybible.utils.ShareReferenceManager;
import church.project.dailybible.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The tracking calendar: the shown month's days, Monday first, with the days whose lecture was
 * marked as read filled in.
 */
public class CalendarFragment extends Fragment {
    /**
     * These labels fill the first seven cells in this order, so the column arithmetic in showMonth
     * assumes Monday first and Sunday last.
     */
    private static final String[] WEEK_DAYS = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};

    private GridView gvCalendar;
    /**
     * currentMonth is 1-based (1 to 12), in the same form that Utilities.getDayKey and
     * numberOfDaysInMonth receive it.
     */
    private int currentMonth, currentYear;

    public static CalendarFragment newInstance() {
        Bundle args = new Bundle();
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        // Converts Calendar's 0-based month to the 1-based value kept in currentMonth.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        gvCalendar = v.findViewById(R.id.gvCalendar);
        showMonth();
        return v;
    }

    /**
     * month is 1-based. The grid is rebuilt at once, so this fails if called before onCreateView
     * has set gvCalendar.
     */
    public void onClickNavigateMonth(int month, int year) {
        currentMonth = month;
        currentYear = year;
        showMonth();
    }

    /** True when the day's lecture was marked as read on the lecture page. */
    private boolean isReadDay(int day) {
        // Reads one stored flag per call, and getView calls it for every visible day cell, so the
        // grid reflects a flag saved on the lecture page whenever cells are redrawn.
        return ShareReferenceManager.loadBooleanReferences(getActivity(),
                LectureModel.KEY_CHECKED_LECTURE + Utilities.getDayKey(currentYear, currentMonth, day), false);
    }

    private void showMonth() {
        Calendar firstDay = Calendar.getInstance();
        // clear() drops the current time and other fields so the set below yields exactly day 1 of
        // the shown month.
        firstDay.clear();
        firstDay.set(currentYear, currentMonth - 1, 1);
        // Calendar counts Sunday as 1; the grid starts on Monday.
        int blanks = (firstDay.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        final ArrayList<String> cells = new ArrayList<>();
        for (String weekDay : WEEK_DAYS) {
            cells.add(weekDay);
        }
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        // The index of the cell for day 1 is seven labels plus the blanks; 9 when the month starts
        // on a Wednesday.
        final int firstDayCell = cells.size();
        // The last day comes from Utilities.numberOfDaysInMonth, so a leap-year February gets 29
        // cells when that helper counts leap years.
        for (int day = 1; day <= Utilities.numberOfDaysInMonth(currentMonth, currentYear); day++) {
            cells.add(String.valueOf(day));
        }

        // An anonymous ArrayAdapter is used so each cell's colour can be chosen from its position;
        // the text comes from the plain list of strings.
        gvCalendar.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(Gravity.CENTER);
                // The left and right padding is zeroed so a two-digit day fits in a narrow column;
                // the vertical padding is kept.
                cell.setPadding(0, cell.getPaddingTop(), 0, cell.getPaddingBottom());
                // Labels and blanks sit below firstDayCell and are never looked up. If
                // firstDayCell is 9, position 9 is day 1 and position 15 is day 7.
                boolean isRead = position >= firstDayCell && isReadDay(position - firstDayCell + 1);
                // Read days get a filled background with white text; every other cell keeps a
                // transparent background and dark text, so a recycled cell never keeps an old
                // fill.
                cell.setBackgroundColor(isRead ? Color.parseColor("#00796B") : Color.TRANSPARENT);
                cell.setTextColor(isRead ? Color.WHITE : Color.parseColor("#212121"));
                return cell;
            }
        });
    }
}
