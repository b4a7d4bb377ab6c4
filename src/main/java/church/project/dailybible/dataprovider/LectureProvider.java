/*
 * Reads daily Bible lecture data from per-quarter JSON files in the app's internal DAILY_BIBLE
 * folder, and checks whether those files exist locally or on the server and which version they
 * carry. Each quarter has two files named from the quarter and year: a summary file holding a
 * version and a contents map of per-day names, and a details file keyed directly by date with a
 * full lecture object per day. Date keys are built as year-month-day, with month and day passed
 * through Utilities.getStringFromNumber. Each lookup recomputes its quarter from a month number.
 * The next-quarter variants use the month after the current one and roll December into January of
 * the following year. Server checks report through delegates rather than return values.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;
import android.util.Log;

import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.ReadJsonUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureProvider {
    /**
     * Used here only to find the app's internal files directory.
     */
    private Context mContext;

    /**
     * JSON field names read from each per-day object in the details file; KEY_NAME is also read
     * from the summary file's contents map.
     */
    private static String KEY_TITLE = "title";
    private static String KEY_AUDIO_URL = "audio_url";
    private static String KEY_NAME = "name";
    private static String KEY_QUESTION = "question";
    private static String KEY_VERSE = "verse";
    private static String KEY_CONTENT = "content";
    private static String KEY_QUESTION_ENDDING = "question_endding";
    private static String KEY_PRAY = "pray";
    private static String KEY_READ_BIBLE = "read_bible";
    private static String KEY_PASSAGE = "passage";
    private static String KEY_CONTENT_ID = "content_id";
    private static String KEY_CATEGORY_ID = "category_id";
    private static String KEY_CATEGORY_NAME = "category_name";
    private static String KEY_BOOK_ID = "book_id";
    private static String KEY_BOOK_NAME = "book_name";
    private static String KEY_DATE = "date";



    public LectureProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Builds one Lecture per day of the month from the quarter's summary file, each carrying only
     * its date key and name, in day order, so a 30-day month yields 30 entries. Returns null when
     * the file cannot be read or when its contents map has no entry for the first of the month.
     * Only the first day is tested, so a later day missing from contents makes getJSONObject throw
     * JSONException instead.
     */
    public ArrayList<Lecture> getLectureListInMonth(int month, int year) throws JSONException {
        int quarter = Utilities.getQuarterFromMonth(month);

        String fileName = "svtk-quy-" + quarter + "-" + year + ".txt";
        String urlFile = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + fileName;
        String jsonString = FileManager.getJsonDataFromStorageWithPath(urlFile);
        if (jsonString != null) {
            ArrayList<Lecture> lectureArrayList = new ArrayList<>();
            JSONObject contentsObject;
            // Malformed JSON or a missing contents object throws JSONException to the caller
            // rather than producing null.
            JSONObject object = new JSONObject(jsonString);
            contentsObject = object.getJSONObject("contents");
            int numberOfDaysInMonth = Utilities.numberOfDaysInMonth(month, year);
            String monthString = Utilities.getStringFromNumber(month);
            String keyLectures = year + "-" + monthString + "-01";
            // The first day's key is the only test of whether this month is covered by the file at
            // all.
            if (contentsObject.has(keyLectures)) {
                for (int i = 1; i <= numberOfDaysInMonth; i++) {
                    String dayString = Utilities.getStringFromNumber(i);
                    String key = year + "-" + monthString + "-" + dayString;
                    String name = contentsObject.getJSONObject(key).getString(KEY_NAME);
                    Lecture lecture = new Lecture();
                    lecture.setDay(key);
                    lecture.setName(name);
                    lectureArrayList.add(lecture);
                }
                return lectureArrayList;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Loads the full lecture for one date from the quarter's details file. Returns null only when
     * the file cannot be read. A missing date key or any missing field throws JSONException,
     * because every field is read with getString, which has no default.
     */
    public Lecture getLectureWithDay(int day, int month, int year) throws JSONException {

        Lecture lecture = new Lecture();

        String name;
        String title;
        String content;
        String question;
        String passage;
        String verse;
        String audioUrl;

        int quarter = Utilities.getQuarterFromMonth(month);
        String fileName = "svtk-quy-" + quarter + "-" + year + "-details.txt";
        String urlFile = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + fileName;

        String jsonString = FileManager.getJsonDataFromStorageWithPath(urlFile);
        if (jsonString != null) {

            Log.d("LOG_APP","TRUE URL: " + urlFile);

            JSONObject object = new JSONObject(jsonString);
            String dayString = Utilities.getStringFromNumber(day);
            String key = year + "-" +Utilities.getStringFromNumber(month) + "-" + dayString;

            // Throws JSONException when this date has no entry in the file.
            JSONObject jsonObjectDetails = object.getJSONObject(key);

            String content_id = jsonObjectDetails.getString(KEY_CONTENT_ID);
            String category_id = jsonObjectDetails.getString(KEY_CATEGORY_ID);
            String category_name = jsonObjectDetails.getString(KEY_CATEGORY_NAME);
            String book_id = jsonObjectDetails.getString(KEY_BOOK_ID);
            String book_name = jsonObjectDetails.getString(KEY_BOOK_NAME);
            name = jsonObjectDetails.getString(KEY_NAME);
            String date = jsonObjectDetails.getString(KEY_DATE);
            title = jsonObjectDetails.getString(KEY_TITLE);
            passage = jsonObjectDetails.getString(KEY_PASSAGE);
            audioUrl = jsonObjectDetails.getString(KEY_AUDIO_URL);
            question = jsonObjectDetails.getString(KEY_QUESTION);
            verse = jsonObjectDetails.getString(KEY_VERSE);
            content = jsonObjectDetails.getString(KEY_CONTENT);
            String question_endding = jsonObjectDetails.getString(KEY_QUESTION_ENDDING);
            String pray = jsonObjectDetails.getString(KEY_PRAY);
            String read_bible = jsonObjectDetails.getString(KEY_READ_BIBLE);

            lecture.setContentId(content_id);
            lecture.setCategoryId(category_id);
            lecture.setCategoryName(category_name);
            lecture.setBookId(book_id);
            lecture.setBookName(book_name);
            lecture.setName(name);
            // The day comes from the record's own date field, not from the key built above, so its
            // format is whatever the file stores.
            lecture.setDay(date);
            lecture.setTitle(title);
            lecture.setPassage(passage);
            lecture.setAudioUrl(audioUrl);
            lecture.setVerse(verse);
            lecture.setQuestion(question);
            lecture.setContent(content);
            lecture.setQuestionEnding(question_endding);
            lecture.setPray(pray);
            lecture.setReadBible(read_bible);

            return lecture;
        } else {
            Log.d("LOG_APP","WRONG URL: " + urlFile);
            return null;
        }

    }

    /**
     * Reports whether the current month's first-day entry exists in the current quarter's details
     * file. A missing entry is caught and yields false, and an unreadable file also yields false.
     * Only malformed JSON in a readable file escapes as JSONException.
     */
    public boolean checkingCurrentMonthDataExisted() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(monthNumber);

        String fileName = "svtk-quy-" + quarter + "-" + year + "-details.txt";
        String urlFile = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + fileName;

        String jsonString = FileManager.getJsonDataFromStorageWithPath(urlFile);
        if (jsonString != null) {

            Log.d("LOG_APP","TRUE URL: " + urlFile);

            JSONObject object = new JSONObject(jsonString);
            String firstDayString = Utilities.getStringFromNumber(1);
            String key = year + "-" +Utilities.getStringFromNumber(monthNumber) + "-" + firstDayString;
            Log.d("LOG_APP","QUARTER DATA JSON - " + key);
            try {
                object.getJSONObject(key);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike checkingCurrentMonthDataExisted, this neither opens nor parses the details file; it
     * only asks FileManager whether the file is in the DAILY_BIBLE folder.
     */
    public boolean checkCurrentQuarterDataExisted() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(monthNumber);

        String fileName = "svtk-quy-" + quarter + "-" + year + "-details.txt";

        return FileManager.checkFileInInternalStorage(mContext, "/DAILY_BIBLE", fileName);
    }

    /**
     * Reads the version string from the current quarter's summary file, which is the same file
     * getLectureListInMonth uses. An unreadable file gives an empty string rather than null, while
     * a readable file without a version key throws JSONException.
     */
    public String getVersionDataOfCurrentQuarter() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(monthNumber);

        String fileName = "svtk-quy-" + quarter + "-" + year + ".txt";
        String path = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + fileName;
        String jsonString = FileManager.getJsonDataFromStorageWithPath(path);
        if (jsonString != null) {
            JSONObject object = new JSONObject(jsonString);
            return object.getString("version");
        } else {
            return "";
        }
    }

    /**
     * Has ReadJsonUtil fetch the current quarter's JSON from the server and hand the value under
     * the version key to the delegate. The result arrives only through the delegate, and the
     * context argument is used for the request instead of the stored mContext.
     */
    public void checkCurrentQuarterDataVersion(Context context, ReadJsonUtil.ReadJsonUtilDelegate delegate) {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(monthNumber);

        String url = "https://wiki.dailybible.example/doc-sach/KTHN/svtk-quy-" + quarter + "-" + year + "?format=json";

        Log.d("LOG_APP","URL CHECK CURRENT QUARTER VERSION: " + url);
        ReadJsonUtil.readStringFromUrlWithKey(context, url, "version", delegate);
    }

    /**
     * Static, so no instance is needed. It starts an asynchronous size check of the current
     * quarter's server JSON and reports the result through the delegate. The false flag is passed
     * through unchanged to CheckSizeOfJSONFileFromUrlTask.
     */
    public static void checkCurrentQuarterJSONExistedFromServer(ServerUtils.CheckingFileFromUrlDelegate delegate) throws IOException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(monthNumber);

        String url = "https://wiki.dailybible.example/doc-sach/KTHN/svtk-quy-" + quarter + "-" + year + "?format=json";

        Log.d("LOG_APP","URL CHECK CURRENT QUARTER EXISTED IN SERVER: " + url);
        new ServerUtils.CheckSizeOfJSONFileFromUrlTask(delegate, false).execute(url);
    }

    /**
     * Looks for the details file of the quarter that contains next month. In December, nextMonth
     * becomes 1 and year increases by one, so the quarter file for January of the following year
     * is checked.
     */
    public boolean checkNextQuarterDataExisted() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // Rolling over to January must also advance the year; otherwise December would look up a
        // first-quarter file of the current year.
        int nextMonth = monthNumber + 1;
        if (nextMonth > 12) {
            nextMonth = 1;
            year ++;
        }
        int quarter = Utilities.getQuarterFromMonth(nextMonth);

        String fileName = "svtk-quy-" + quarter + "-" + year + "-details.txt";

        return FileManager.checkFileInInternalStorage(mContext, "/DAILY_BIBLE", fileName);
    }

    /**
     * Uses the same next-month rollover as checkNextQuarterDataExisted, then the server size check
     * used for the current quarter.
     */
    public static void checkNextQuarterJSONExistedFromServer(ServerUtils.CheckingFileFromUrlDelegate delegate) throws IOException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        int nextMonth = monthNumber + 1;
        if (nextMonth > 12) {
            nextMonth = 1;
            year ++;
        }
        int quarter = Utilities.getQuarterFromMonth(nextMonth);

        String url = "https://wiki.dailybible.example/doc-sach/KTHN/svtk-quy-" + quarter + "-" + year + "?format=json";

        new ServerUtils.CheckSizeOfJSONFileFromUrlTask(delegate, false).execute(url);
    }

    /**
     * Server version lookup for next month's quarter, with the same December-to-January rollover
     * as the other next-quarter methods.
     */
    public static void checkNextQuarterDataVersion(Context context, ReadJsonUtil.ReadJsonUtilDelegate delegate) {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        int nextMonth = monthNumber + 1;
        if (nextMonth > 12) {
            nextMonth = 1;
            year ++;
        }
        int quarter = Utilities.getQuarterFromMonth(nextMonth);

        String url = "https://wiki.dailybible.example/doc-sach/KTHN/svtk-quy-" + quarter + "-" + year + "?format=json";

        ReadJsonUtil.readStringFromUrlWithKey(context, url, "version", delegate);
    }

    /**
     * Local counterpart of checkNextQuarterDataVersion: reads the version from the summary file of
     * next month's quarter, or returns an empty string if that file cannot be read. A readable
     * file without a version key throws JSONException.
     */
    public String getVersionDataOfNextQuarter() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        int monthNumber = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        int nextMonth = monthNumber + 1;
        if (nextMonth > 12) {
            nextMonth = 1;
            year ++;
        }
        int quarter = Utilities.getQuarterFromMonth(nextMonth);

        Log.d("LOG_APP","NEXT MONTH: " + nextMonth + " QUARTER: " + quarter);
        String fileName = "svtk-quy-" + quarter + "-" + year + ".txt";
        String path = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + fileName;
        String jsonString = FileManager.getJsonDataFromStorageWithPath(path);
        if (jsonString != null) {
            JSONObject object = new JSONObject(jsonString);
            return object.getString("version");
        } else {
            return "";
        }
    }

}
