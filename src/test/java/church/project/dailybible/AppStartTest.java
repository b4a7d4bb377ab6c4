/*
 * Robolectric tests that call TestApp.startWiki before each test and launch MainActivity through
 * TestApp.startApp. They then check the files DownloadData wrote, the views of today's lecture and
 * the answers of LectureProvider. Downloads are counted from the DOWNLOAD: lines DownloadData
 * logs, so a test compares counts before and after a restart. The version test puts the server's
 * sample data back in a finally block.
 */
package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wikistub.WikiStub;

/** The start, the quarters' data and today's lecture. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * JUnit makes a new instance per test, so each test reads the date once at its start and
     * compares every date against it.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
    }

    /**
     * Rebuilds the path DownloadData writes: files/DAILY_BIBLE/svtk-quy-Q-YYYY plus the suffix,
     * with Q taken from the day's month.
     */
    private static String quarterFile(MainActivity main, LocalDate day, String suffix) {
        return main.getFilesDir() + "/DAILY_BIBLE/svtk-quy-" + Utilities.getQuarterFromMonth(day.getMonthValue())
                + "-" + day.getYear() + suffix;
    }

    private static int downloads() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each DownloadData attempt logs one DOWNLOAD: line before fetching, so this counts
            // attempts whether or not they succeed. The failure line starts with DOWNLOAD FAILED
            // and is not counted.
            count += item.msg.startsWith("DOWNLOAD:") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void launcherDownloadsTheCurrentQuarter() throws Exception {
        MainActivity main = TestApp.startApp();
        String details = FileManager.getJsonDataFromStorageWithPath(quarterFile(main, today, "-details.txt"));
        // The details file holds only the contents object keyed by day, so today's ISO date must
        // be a key; the full file keeps the top-level version field.
        assertTrue(new JSONObject(details).has(today.toString()));
        assertEquals("1", new JSONObject(FileManager.getJsonDataFromStorageWithPath(quarterFile(main, today, ".txt"))).getString("version"));
    }

    /** In December the quarter of next month is next year's first. */
    @Test
    public void mainActivityDownloadsTheQuarterOfNextMonth() {
        MainActivity main = TestApp.startApp();
        // plusMonths(1) mirrors DownloadData's next-quarter date. Outside a quarter's last month,
        // these are the current quarter's own files.
        assertTrue(new File(quarterFile(main, today.plusMonths(1), "-details.txt")).isFile());
        assertTrue(new File(quarterFile(main, today.plusMonths(1), ".txt")).isFile());
    }

    @Test
    public void showsTodaysLecture() {
        MainActivity main = TestApp.startApp();
        assertEquals("Ng\u00e0y " + today, ((TextView) main.findViewById(R.id.txtLectureDay)).getText().toString());
        String title = ((TextView) main.findViewById(R.id.txtLectureTitle)).getText().toString();
        assertTrue(title, title.length() > 2 && title.equals(title.toUpperCase()));
        String content = ((TextView) main.findViewById(R.id.txtLectureContent)).getText().toString();
        // The content is checked after HTML rendering: the reference text must remain and no p or
        // a tags may survive.
        assertTrue(content, content.contains("Gi\u0103ng 3:16-18") && !content.contains("<p>") && !content.contains("<a"));
        assertTrue(((TextView) main.findViewById(R.id.txtLectureReadBible)).getText().toString().contains("Gi\u0103ng 6-7"));
    }

    @Test
    public void downloadsAgainOnlyWhenTheServerVersionDiffers() throws Exception {
        MainActivity main = TestApp.startApp();
        int first = downloads();
        // Restarting against unchanged server data must not trigger a new download, so the count
        // stays the same.
        TestApp.mainController.pause().stop().destroy();
        TestApp.startApp();
        assertEquals(first, downloads());
        try {
            // Version 2 on the server differs from the stored 1, so the next start must download
            // again, after which the stored current quarter reports 2.
            WikiStub.writeSampleData(TestApp.wikiDir, "2", today);
            TestApp.mainController.pause().stop().destroy();
            TestApp.startApp();
            assertTrue(downloads() > first);
            assertEquals("2", new LectureProvider(main).getVersionDataOfCurrentQuarter());
        } finally {
            // Puts version 1 back for the tests that follow, even when an assertion above failed.
            WikiStub.writeSampleData(TestApp.wikiDir, "1", today);
        }
    }

    @Test
    public void offlineStartShowsTheStoredLectureOrTheToast() {
        // With no connection and no stored files, the start shows the toast and attempts no
        // download.
        TestApp.setConnected(false);
        MainActivity main = TestApp.startApp();
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y b\u00e0i h\u1ecdc", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads());

        TestApp.setConnected(true);
        TestApp.mainController.pause().stop().destroy();
        // One connected start stores the quarter's files, and the offline start after it must show
        // today's lecture from them.
        TestApp.startApp();
        TestApp.setConnected(false);
        TestApp.mainController.pause().stop().destroy();
        main = TestApp.startApp();
        assertEquals("Ng\u00e0y " + today, ((TextView) main.findViewById(R.id.txtLectureDay)).getText().toString());
    }

    @Test
    public void lectureProviderAnswersFromTheStoredQuarters() throws Exception {
        MainActivity main = TestApp.startApp();
        LectureProvider provider = new LectureProvider(main);
        assertTrue(provider.checkCurrentQuarterDataExisted());
        assertTrue(provider.checkNextQuarterDataExisted());
        assertTrue(provider.checkingCurrentMonthDataExisted());
        assertEquals("1", provider.getVersionDataOfNextQuarter());

        ArrayList<Lecture> month = provider.getLectureListInMonth(today.getMonthValue(), today.getYear());
        assertEquals(today.lengthOfMonth(), month.size());
        assertEquals(today.withDayOfMonth(1).toString(), month.get(0).getDay());
        Lecture lecture = provider.getLectureWithDay(today.getDayOfMonth(), today.getMonthValue(), today.getYear());
        assertEquals(today.toString(), lecture.getDay());
        assertTrue(lecture.getAudioUrl().endsWith("/audio/svtk-" + today + ".mp3"));
        assertTrue(lecture.getPassage().contains("data-bible"));

        // A quarter that was never downloaded
        assertNull(provider.getLectureListInMonth(today.getMonthValue(), today.getYear() - 5));
        assertNull(provider.getLectureWithDay(1, today.getMonthValue(), today.getYear() - 5));
        // A day missing from a stored quarter
        String path = quarterFile(main, today, "-details.txt");
        JSONObject details = new JSONObject(FileManager.getJsonDataFromStorageWithPath(path));
        details.remove(today.toString());
        details.remove(today.withDayOfMonth(1).toString());
        // Rewrites the stored details without today and the first of the month. Looking up a
        // missing day in a stored quarter must then throw, where a missing quarter gave null, and
        // the month check must fail.
        FileManager.saveJsonDataToInternalStorage(main, "/DAILY_BIBLE", new File(path).getName(), details.toString());
        try {
            provider.getLectureWithDay(today.getDayOfMonth(), today.getMonthValue(), today.getYear());
            fail("a missing day throws");
        } catch (JSONException expected) {
        }
        assertFalse(provider.checkingCurrentMonthDataExisted());
    }

    @Test
    public void quarterAndDayRules() {
        assertEquals(1, Utilities.getQuarterFromMonth(1));
        assertEquals(1, Utilities.getQuarterFromMonth(3));
        assertEquals(2, Utilities.getQuarterFromMonth(4));
        assertEquals(4, Utilities.getQuarterFromMonth(12));
        // A leap-year February and a common one, so numberOfDaysInMonth must follow the year and
        // not only the month.
        assertEquals(29, Utilities.numberOfDaysInMonth(2, 2024));
        assertEquals(28, Utilities.numberOfDaysInMonth(2, 2026));
        assertEquals("05", Utilities.getStringFromNumber(5));
    }
}
