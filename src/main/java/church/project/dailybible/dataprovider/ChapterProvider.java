package church.project.dailybible.dataprovider;

import android.content.Context;

import church.project.dailybible.model.ChapterObj;
import church.project.dailybible.model.VerseObj;
import church.project.dailybible.utils.FileManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Bible passages from the asset "bible/VERSION.json": {"BOOK": {"CHAPTER": ["verse 1", ...]}}.
 * Verses are numbered from 1. A book or chapter missing from the data gives null.
 */
public class ChapterProvider {
    private Context mContext;

    public ChapterProvider(Context context) {
        this.mContext = context;
    }

    private JSONObject getBook(String version, String book) throws JSONException {
        try (InputStream inputStream = mContext.getAssets().open("bible/" + version + ".json")) {
            return new JSONObject(FileManager.readString(inputStream)).optJSONObject(book);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds verses from..to of the chapter (0 for "to" means to the chapter's end); false when the chapter is missing. */
    private boolean addVerses(ChapterObj passage, JSONObject book, int chapter, int from, int to) throws JSONException {
        JSONArray verses = book.optJSONArray(String.valueOf(chapter));
        if (verses == null) {
            return false;
        }
        int last = (to == 0 || to > verses.length()) ? verses.length() : to;
        for (int i = Math.max(from, 1); i <= last; i++) {
            passage.getVerses().add(new VerseObj(chapter, i, verses.getString(i - 1)));
        }
        return true;
    }

    /**
     * Verses start..end of one chapter, then the serial part: the single verse startSerial when
     * isOneVerseSerial, else startSerial..endSerial when startSerial is set.
     */
    public ChapterObj getPassageFromChapter(String version, String book, int chapter, int verseStart, int verseEnd,
                                            int verseStartSerial, int verseEndSerial, boolean isOneVerseSerial) throws JSONException {
        JSONObject bookObject = getBook(version, book);
        ChapterObj passage = new ChapterObj();
        if (bookObject == null || !addVerses(passage, bookObject, chapter, verseStart, verseEnd)) {
            return null;
        }
        if (verseStartSerial > 0) {
            addVerses(passage, bookObject, chapter, verseStartSerial, isOneVerseSerial ? verseStartSerial : verseEndSerial);
        }
        return passage;
    }

    /** From chapter:verseStart to endChapter:verseEnd, as in "3:16-4:2". */
    public ChapterObj getPassageFromSeriesChapter(String version, String book, int chapter, int verseStart,
                                                  int endChapter, int verseEnd) throws JSONException {
        JSONObject bookObject = getBook(version, book);
        ChapterObj passage = new ChapterObj();
        if (bookObject == null) {
            return null;
        }
        for (int c = chapter; c <= endChapter; c++) {
            addVerses(passage, bookObject, c, c == chapter ? verseStart : 1, c == endChapter ? verseEnd : 0);
        }
        return passage.getVerses().isEmpty() ? null : passage;
    }

    /** Every verse of the chapters from..to. */
    public ChapterObj getVersesInMultiChapter(String version, String book, int fromChapter, int toChapter) throws JSONException {
        return getPassageFromSeriesChapter(version, book, fromChapter, 1, toChapter, 0);
    }

    public ChapterObj getAllVerseInSingleChapter(String version, String book, int chapter) throws JSONException {
        return getPassageFromSeriesChapter(version, book, chapter, 1, chapter, 0);
    }
}
