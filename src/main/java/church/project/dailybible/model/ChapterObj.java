package church.project.dailybible.model;

import java.util.ArrayList;

/**
 * The verses of a passage, in reading order; they may come from more than one chapter.
 */
public class ChapterObj {
    private ArrayList<VerseObj> verses = new ArrayList<>();

    public ArrayList<VerseObj> getVerses() { return verses; }
}
