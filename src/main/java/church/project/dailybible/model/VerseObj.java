package church.project.dailybible.model;

/**
 * One verse of a chapter: its chapter and verse numbers and its text.
 */
public class VerseObj {
    private int chapter;
    private int verse;
    private String content;

    public VerseObj(int chapter, int verse, String content) {
        this.chapter = chapter;
        this.verse = verse;
        this.content = content;
    }

    public int getChapter() { return chapter; }
    public int getVerse() { return verse; }
    public String getContent() { return content; }
}
