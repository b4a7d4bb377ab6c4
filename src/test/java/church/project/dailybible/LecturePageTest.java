/*
 * Checks the lecture page shown by MainActivity under Robolectric: moving by day across month and
 * year ends, the per-day read checkbox, the text-size popup, the share action and the audio button
 * with its media popup. Each test starts the wiki server and a fresh app through TestApp. The
 * shown date is parsed from txtLectureDay, and lecture buttons are clicked by id with
 * TestApp.settle afterwards. Several checks depend on which days have an mp3 in TestApp.wikiDir
 * and on connectivity switched through TestApp.setConnected.
 */
package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.app.main.MainActivity;

import java.io.File;
import java.net.URLEncoder;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Previous/next, read state, text size, sharing and audio on the lecture page. */
@RunWith(RobolectricTestRunner.class)
public class LecturePageTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
        main = TestApp.startApp();
    }

    private String shownDay() {
        // Strips the fixed prefix so that only the ISO date is left, e.g. 2030-12-01.
        return ((TextView) main.findViewById(R.id.txtLectureDay)).getText().toString().replace("Ng\u00e0y ", "");
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestApp.settle();
    }

    /** Moves forward to the first day whose audio (and share page) the stand-in doesn't hold. */
    private void goToDayWithoutAudio() {
        // The audio file name is built from the shown date, and the loop stops on the first day
        // whose mp3 is absent from the wiki directory.
        while (new File(TestApp.wikiDir, "audio/svtk-" + shownDay() + ".mp3").exists()) {
            click(R.id.btnNextLecture);
        }
    }

    private boolean shareEnabled() {
        // Share is a toolbar menu item, and its enabled flag is the state under test.
        return ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_share).isEnabled();
    }

    @Test
    public void previousAndNextMoveAcrossMonthAndYearEnds() throws Exception {
        LocalDate today = LocalDate.now();
        // One step forward, then two steps back, lands on yesterday.
        click(R.id.btnNextLecture);
        assertEquals(today.plusDays(1).toString(), shownDay());
        click(R.id.btnPreviousLecture);
        click(R.id.btnPreviousLecture);
        assertEquals(today.minusDays(1).toString(), shownDay());

        // Stores quarter data around December 2030, so that moves from November to December and
        // into January have lectures to load.
        TestApp.storeQuartersAround(main, LocalDate.of(2030, 12, 15));
        // Jumps straight to a date, as a tap in the month list would.
        TestApp.lectureFragment(main).onClickItemFromList("2030-11-30");
        click(R.id.btnNextLecture);
        assertEquals("2030-12-01", shownDay());
        TestApp.lectureFragment(main).onClickItemFromList("2030-12-31");
        click(R.id.btnNextLecture);
        assertEquals("2031-01-01", shownDay());
        click(R.id.btnPreviousLecture);
        assertEquals("2030-12-31", shownDay());
    }

    @Test
    public void aDayWithoutLectureShowsTheToast() {
        // From a date with no stored data, the next day also has no lecture. This gives the toast
        // and a disabled audio button.
        TestApp.lectureFragment(main).onClickItemFromList("2000-01-01");
        click(R.id.btnNextLecture);
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y b\u00e0i h\u1ecdc", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.btnShowMediaPopup).isEnabled());
    }

    @Test
    public void readStateIsStoredAndSurvivesResumeAndRestart() {
        CheckBox box = main.findViewById(R.id.cbCheckLecture);
        assertFalse(box.isChecked());
        click(R.id.cbCheckLecture);
        // Pause and resume reload the page, and the box stays checked.
        TestApp.mainController.pause().resume();
        assertTrue(((CheckBox) main.findViewById(R.id.cbCheckLecture)).isChecked());

        // Read state is kept per day: the next day is unchecked, and going back shows today
        // checked again.
        click(R.id.btnNextLecture);
        assertFalse(((CheckBox) main.findViewById(R.id.cbCheckLecture)).isChecked());
        click(R.id.btnPreviousLecture);
        assertTrue(((CheckBox) main.findViewById(R.id.cbCheckLecture)).isChecked());

        // Still checked after destroy and relaunch, so the state is stored, not only held in the
        // view.
        TestApp.mainController.pause().stop().destroy();
        main = TestApp.startApp();
        assertTrue(((CheckBox) main.findViewById(R.id.cbCheckLecture)).isChecked());
    }

    @Test
    public void newTextSizeIsAppliedAndKept() {
        ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_setting_text_size, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Finds the option labelled 20 in the popup and taps it.
        popup.findViewsWithText(found, "20", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(20f, ((TextView) main.findViewById(R.id.txtLectureContent)).getTextSize(), 0.01f);
        // The title is set two units above the content size.
        assertEquals(22f, ((TextView) main.findViewById(R.id.txtLectureTitle)).getTextSize(), 0.01f);

        TestApp.mainController.pause().stop().destroy();
        main = TestApp.startApp();
        assertEquals(20f, ((TextView) main.findViewById(R.id.txtLectureContent)).getTextSize(), 0.01f);
    }

    @Test
    public void shareIsEnabledOnlyWhereTheWikiHasTheLinkAndSendsIt() throws Exception {
        // If today has no mp3, the test moves one day on, which assumes the next day has one.
        if (!new File(TestApp.wikiDir, "audio/svtk-" + shownDay() + ".mp3").exists()) {
            click(R.id.btnNextLecture);
        }
        assertTrue(shareEnabled());
        String title = TestApp.lectureFragment(main).getView().<TextView>findViewById(R.id.txtLectureTitle).getText().toString().trim();
        ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://wiki.dailybible.example/doc-sach/KTHN/"));
        // The last path segment, URL-decoded and upper-cased, must equal the shown title. This
        // means the link is built from the title.
        assertEquals(title, java.net.URLDecoder.decode(link.substring(link.lastIndexOf('/') + 1), "UTF-8").toUpperCase());

        // Share is disabled on a day without audio, and also on a day with audio once the
        // connection drops.
        goToDayWithoutAudio();
        assertFalse(shareEnabled());
        click(R.id.btnPreviousLecture);
        TestApp.setConnected(false);
        TestApp.settle();
        assertFalse(shareEnabled());
    }

    @Test
    public void audioButtonFollowsTheServerAndTheConnection() {
        View audio = main.findViewById(R.id.btnShowMediaPopup);
        goToDayWithoutAudio();
        // The audio button is enabled only when the day's mp3 exists and the device is connected.
        assertFalse(audio.isEnabled());
        click(R.id.btnPreviousLecture);
        assertTrue(audio.isEnabled());
        TestApp.setConnected(false);
        // Losing the connection disables the button at once, while re-enabling after reconnect is
        // checked only after settle.
        assertFalse(audio.isEnabled());
        TestApp.setConnected(true);
        TestApp.settle();
        assertTrue(audio.isEnabled());
    }

    @Test
    public void mediaPopupPlaysPausesAndStops() {
        // dialogMedia is the fragment's media popup, read directly to check whether it is showing
        // and playing.
        LectureFragment fragment = TestApp.lectureFragment(main);
        click(R.id.btnShowMediaPopup);
        assertTrue(fragment.dialogMedia.isShowing());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The play/pause button toggles playback on each tap, and stop ends it.
        popup.findViewById(R.id.btnPlayPause).performClick();
        TestApp.settle();
        assertTrue(fragment.dialogMedia.isAudioPlaying());
        popup.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(fragment.dialogMedia.isAudioPlaying());
        popup.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(fragment.dialogMedia.isAudioPlaying());
        popup.findViewById(R.id.btnStopAudio).performClick();
        assertFalse(fragment.dialogMedia.isAudioPlaying());

        // A lecture without audio stops what plays and closes the popup.
        popup.findViewById(R.id.btnPlayPause).performClick();
        TestApp.settle();
        goToDayWithoutAudio();
        assertFalse(fragment.dialogMedia.isAudioPlaying());
        assertFalse(fragment.dialogMedia.isShowing());
        assertEquals("B\u00e0i h\u1ecdc hi\u1ec7n ch\u01b0a h\u1ed7 tr\u1ee3 audio.", ShadowToast.getTextOfLatestToast());
    }
}
