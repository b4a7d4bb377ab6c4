package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;

import java.io.File;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
    }

    @Test
    public void firstStartDownloadsQuartersAndShowsTodaysLecture() {
        MainActivity main = TestApp.startApp();
        File folder = new File(main.getFilesDir(), "DAILY_BIBLE");
        LocalDate today = LocalDate.now();
        int quarter = (today.getMonthValue() - 1) / 3 + 1;
        assertTrue(new File(folder, "svtk-quy-" + quarter + "-" + today.getYear() + "-details.txt").isFile());
        TextView day = main.findViewById(R.id.txtLectureDay);
        assertEquals("Ng\u00e0y " + today, day.getText().toString());
    }
}
