/*
 * Drives MainActivity under Robolectric to check the calendar screen: the month's lecture list,
 * the previous and next month buttons, and the tracking grid on the second tab. Each test starts
 * the local wiki server and a fresh app through TestApp, then clicks views by id. TestApp.settle
 * runs after each action so that posted work and fragment changes finish before the asserts.
 * Expected values come from LocalDate.now(), so several cases branch on whether today is the first
 * of the month.
 */
package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;

import java.io.File;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The month's lecture list, month navigation and the tracking calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Reference date for every expectation in a test, read once when the test instance is built.
     */
    private final LocalDate today = LocalDate.now();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
        main = TestApp.startApp();
        // The app opens with an alert dialog. Dismissing it here means later checks of the latest
        // alert dialog's isShowing only pass for a dialog the test itself caused.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Without settling, fragment transactions and loads triggered by the click would not have
        // run when the test reads the views.
        TestApp.settle();
    }

    private String monthName() {
        return ((TextView) main.findViewById(R.id.txtMonthName)).getText().toString();
    }

    private void tapListDay(int position) {
        ListView list = main.findViewById(R.id.lvLectureList);
        // performItemClick needs a row view, so one is built from the adapter; the position also
        // serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.settle();
    }

    /**
     * Tab index 1 holds the tracking calendar, and gvCalendar is looked up only after that tab is
     * selected.
     */
    private GridView openTrackingTab() {
        ((TabLayout) main.findViewById(R.id.tabLayoutVerse)).getTabAt(1).select();
        TestApp.settle();
        return main.findViewById(R.id.gvCalendar);
    }

    private static int cellColor(GridView grid, int cell) {
        // The cast assumes the adapter gives each cell a ColorDrawable background, so colours can
        // be compared as ints.
        return ((ColorDrawable) grid.getAdapter().getView(cell, null, grid).getBackground()).getColor();
    }

    private static String label(LocalDate month) {
        // Builds the header text the app shows: the fixed prefix, then month and year, e.g. March
        // 2025 gives the prefix followed by "3/2025".
        return "Th\u00e1ng " + month.getMonthValue() + "/" + month.getYear();
    }

    @Test
    public void tappedDayOfTheMonthListShowsOnTheLecturePage() {
        click(R.id.btnCalendar);
        ListView list = main.findViewById(R.id.lvLectureList);
        assertEquals(today.lengthOfMonth(), list.getAdapter().getCount());
        // Position 0 is day 1 unless today is the first, then position 1 (day 2), so the tapped
        // day always differs from today's lecture already on screen.
        int position = today.getDayOfMonth() == 1 ? 1 : 0;
        tapListDay(position);
        assertEquals("Ng\u00e0y " + today.withDayOfMonth(position + 1),
                ((TextView) main.findViewById(R.id.txtLectureDay)).getText().toString());
        // Opening a day from the list pushes exactly one back-stack entry over the lecture page.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void calendarOpensOnAnEmptyMonthWhenNoLectureIsStored() {
        // Offline, with every stored file in DAILY_BIBLE deleted, the restarted app has no month
        // data and cannot download any.
        TestApp.setConnected(false);
        for (File file : new File(main.getFilesDir(), "DAILY_BIBLE").listFiles()) {
            file.delete();
        }
        main = TestApp.startApp();
        click(R.id.btnCalendar);
        assertEquals(label(today), monthName());
        assertEquals(0, ((ListView) main.findViewById(R.id.lvLectureList)).getCount());
        // With no data to load, next month leaves the header on the current month and raises an
        // alert instead.
        click(R.id.btnNextMonth);
        assertEquals(label(today), monthName());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void monthNavigationCrossesTheYearAndKeepsAMonthWithoutData() {
        click(R.id.btnCalendar);
        // Next month has data even when it falls in the next year, e.g. from December to January.
        click(R.id.btnNextMonth);
        assertEquals(label(today.plusMonths(1)), monthName());
        assertEquals(today.plusMonths(1).lengthOfMonth(), ((ListView) main.findViewById(R.id.lvLectureList)).getCount());
        tapListDay(0);
        assertEquals("Ng\u00e0y " + today.plusMonths(1).withDayOfMonth(1),
                ((TextView) main.findViewById(R.id.txtLectureDay)).getText().toString());

        click(R.id.btnCalendar);
        click(R.id.btnNextMonth);
        click(R.id.btnPreviousMonth);
        assertEquals(label(today), monthName());
        // The quarter before the current one was never downloaded.
        String before = monthName();
        // Steps back one month at a time until the no-data alert shows. This relies on the
        // start-up dialog having been dismissed in setUp. before holds the label from just before
        // the last click, so the assert checks that the failed step left the month unchanged.
        while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            before = monthName();
            click(R.id.btnPreviousMonth);
        }
        assertEquals(before, monthName());
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(message.toString(), message.toString().startsWith("Kh\u00f4ng t\u00ecm th\u1ea5y d\u1eef li\u1ec7u Th\u00e1ng "));
    }

    @Test
    public void trackingCalendarMarksReadDaysAndFollowsTheMonth() {
        // Marks today's lecture as read before opening the calendar.
        click(R.id.cbCheckLecture);
        click(R.id.btnCalendar);
        GridView grid = openTrackingTab();
        // Day cells fill the end of the grid, so the first day sits at count minus month length.
        // For example, 44 cells with 31 days puts day 1 at cell 13, and the 15th at cell 27.
        int firstDayCell = grid.getCount() - today.lengthOfMonth();
        int todayCell = firstDayCell + today.getDayOfMonth() - 1;
        // Compares against day 1, or day 2 when today is the first, so that cell is never today's.
        int otherCell = today.getDayOfMonth() == 1 ? todayCell + 1 : firstDayCell;
        assertEquals(String.valueOf(today.getDayOfMonth()), ((TextView) grid.getAdapter().getView(todayCell, null, grid)).getText());
        assertNotEquals(cellColor(grid, todayCell), cellColor(grid, otherCell));

        click(R.id.btnNextMonth);
        LocalDate next = today.plusMonths(1).withDayOfMonth(1);
        // Expected cell count is seven fixed cells, plus one blank per weekday before the 1st (ISO
        // Monday 1 gives none, Sunday 7 gives six), plus the days. A 30-day month starting
        // Wednesday gives 7 + 2 + 30 = 39.
        assertEquals(7 + next.getDayOfWeek().getValue() - 1 + next.lengthOfMonth(), grid.getCount());
    }

    @Test
    public void dayChosenInTheCalendarKeepsItsOwnReadState() {
        // Today is marked read, and then another day is opened; its box is unchecked, so read
        // state is kept per day.
        click(R.id.cbCheckLecture);
        click(R.id.btnCalendar);
        int position = today.getDayOfMonth() == 1 ? 1 : 0;
        tapListDay(position);
        assertFalse(((CheckBox) main.findViewById(R.id.cbCheckLecture)).isChecked());

        click(R.id.btnCalendar);
        GridView grid = openTrackingTab();
        int firstDayCell = grid.getCount() - today.lengthOfMonth();
        // Today's cell and the chosen day's cell must differ in colour, since only today was
        // marked.
        assertNotEquals(cellColor(grid, firstDayCell + today.getDayOfMonth() - 1), cellColor(grid, firstDayCell + position));
    }
}
