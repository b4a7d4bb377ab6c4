/*
 * Checks the Bible passage popup opened from links in the lecture text, and its "more reading"
 * button. That button either suggests apps, opens the installed Bible app or asks for a
 * connection. Each test starts the wiki server and a fresh app, then taps a link by its text
 * through TestApp.clickLink. The popup is read from ShadowDialog.getLatestDialog and kept in
 * passage, so clickMoreReading must run after open.
 */
package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.model.VerseObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bible passage popup, "more reading" and the app-suggest popup. */
@RunWith(RobolectricTestRunner.class)
public class PassagePopupTest {
    private MainActivity main;
    private Dialog passage;

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
        main = TestApp.startApp();
    }

    /** Taps the link and answers the popup's title and its verses as "chapter:verse …". */
    private String open(int textView, String link) {
        // The tapped link opens a dialog, which becomes the latest one recorded by ShadowDialog.
        TestApp.clickLink(main.findViewById(textView), link);
        passage = ShadowDialog.getLatestDialog();
        ListAdapter adapter = ((ListView) passage.findViewById(R.id.lvBiblePassage)).getAdapter();
        StringBuilder verses = new StringBuilder(((TextView) passage.findViewById(R.id.txtTitlePassage)).getText() + ":");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only VerseObj items are listed; any other row, such as the one holding the
            // more-reading button, is skipped.
            if (adapter.getItem(i) instanceof VerseObj) {
                verses.append(' ').append(((VerseObj) adapter.getItem(i)).getChapter()).append(':').append(((VerseObj) adapter.getItem(i)).getVerse());
            }
        }
        return verses.toString();
    }

    @Test
    public void eachAddressFormGivesItsVerses() {
        // Covers a single verse, ranges, comma lists, mixed lists, a book with a leading number
        // and the whole-chapter form. For example, "3:16-18,20-21" gives 3:16 3:17 3:18 3:20 3:21.
        assertEquals("c\u00e2u 3:16: 3:16", open(R.id.txtLectureContent, "c\u00e2u 3:16"));
        assertEquals("Gi\u0103ng 3:16-18: 3:16 3:17 3:18", open(R.id.txtLectureContent, "Gi\u0103ng 3:16-18"));
        assertEquals("Gi\u0103ng 3:16-18,20-21: 3:16 3:17 3:18 3:20 3:21", open(R.id.txtLectureContent, "Gi\u0103ng 3:16-18,20-21"));
        assertEquals("Gi\u0103ng 3:16,20: 3:16 3:20", open(R.id.txtLectureContent, "Gi\u0103ng 3:16,20"));
        assertEquals("Gi\u0103ng 3:16-17,20: 3:16 3:17 3:20", open(R.id.txtLectureContent, "Gi\u0103ng 3:16-17,20"));
        assertEquals("Gi\u0103ng 3:16,20-21: 3:16 3:20 3:21", open(R.id.txtLectureContent, "Gi\u0103ng 3:16,20-21"));
        assertEquals("1 Gi\u0103ng 1:9: 1:9", open(R.id.txtLectureContent, "1 Gi\u0103ng 1:9"));
        assertEquals("1 Gi\u0103ng \u0111o\u1ea1n 1: 1:1 1:2 1:3 1:4 1:5 1:6 1:7 1:8 1:9 1:10",
                open(R.id.txtLectureContent, "1 Gi\u0103ng \u0111o\u1ea1n 1"));
        // A range crossing chapters runs to the end of chapter 3 (3:21 in this data), then
        // continues from 4:1 to 4:2.
        assertEquals("Gi\u0103ng 3:20-4:2: 3:20 3:21 4:1 4:2", open(R.id.txtLectureContent, "Gi\u0103ng 3:20-4:2"));
        String chapters = " 6:1 6:2 6:3 6:4 6:5 7:1 7:2 7:3 7:4 7:5";
        // A comma list and a dash range of chapters both give every verse of chapters 6 and 7. The
        // dash form is tapped in txtLectureReadBible.
        assertEquals("Gi\u0103ng 6,7:" + chapters, open(R.id.txtLectureContent, "Gi\u0103ng 6,7"));
        assertEquals("Gi\u0103ng 6-7:" + chapters, open(R.id.txtLectureReadBible, "Gi\u0103ng 6-7"));
        String chapter3 = open(R.id.txtLectureContent, "Gi\u0103ng \u0111o\u1ea1n 3");
        assertTrue(chapter3, chapter3.startsWith("Gi\u0103ng \u0111o\u1ea1n 3: 3:1 3:2 3:3 ") && chapter3.endsWith(" 3:20 3:21"));
    }

    @Test
    public void aLinkWithoutAddressOpensNoPopup() {
        // Link text holding no address leaves the latest dialog unchanged, so no popup was
        // created.
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.clickLink(main.findViewById(R.id.txtLectureContent), "th\u01b0 vi\u1ec7n b\u00e0i h\u1ecdc");
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    private void clickMoreReading() {
        ListView list = passage.findViewById(R.id.lvBiblePassage);
        // The more-reading button sits in the adapter's last row, which is built here through
        // getView.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnMoreReading).performClick();
        TestApp.settle();
    }

    @Test
    public void moreReadingSuggestsOpensOrAsksForAConnection() {
        // Online, without the Bible app installed, the button shows a suggest dialog with two
        // entries; the first opens the store page of church.project.bible.
        open(R.id.txtLectureContent, "c\u00e2u 3:16");
        clickMoreReading();
        AlertDialog suggest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u1ee8ng d\u1ee5ng \u0111\u1ec1 xu\u1ea5t", shadowOf(suggest).getTitle().toString());
        assertEquals(2, suggest.getListView().getAdapter().getCount());
        shadowOf(suggest).clickOnItem(0);
        assertEquals("market://details?id=church.project.bible", shadowOf(main).getNextStartedActivity().getDataString());

        // Offline, and still without the app, it shows a toast asking for a connection instead.
        TestApp.setConnected(false);
        clickMoreReading();
        assertEquals("B\u1ea1n ch\u01b0a c\u00e0i \u0111\u1eb7t \u1ee9ng d\u1ee5ng Kinh Th\u00e1nh, vui l\u00f2ng b\u1eadt k\u1ebft n\u1ed1i internet \u0111\u1ec3 c\u00e0i \u0111\u1eb7t",
                ShadowToast.getTextOfLatestToast());

        // Once that package is installed, the button starts its launcher component directly, and
        // no second activity is started.
        ComponentName launcher = TestApp.installApp("church.project.bible");
        clickMoreReading();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
