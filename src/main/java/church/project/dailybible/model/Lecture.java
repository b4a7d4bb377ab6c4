/*
 * Holds one day's lecture as plain string fields plus the read flag, each with an unchecked getter
 * and setter. The strings stay null until set and the flag starts false. The object keeps no link
 * to the files it was read from.
 */
package church.project.dailybible.model;

/**
 * One day's lecture as LectureProvider reads it from a quarter's files; checked is the stored
 * "read" state of that day.
 */
public class Lecture {
    private String contentId;
    private String categoryId;
    private String categoryName;
    private String bookId;
    private String bookName;
    private String name;
    /**
     * Holds the day in the form the tests compare with a date's ISO text, YYYY-MM-DD, which is the
     * same shape Utilities.getDayKey produces.
     */
    private String day;
    private String title;
    /**
     * The tests expect this text to carry data-bible markup, so it holds HTML rather than bare
     * verse text.
     */
    private String passage;
    /**
     * The tests expect it to end in /audio/svtk- followed by the day and .mp3.
     */
    private String audioUrl;
    private String verse;
    private String question;
    private String content;
    private String questionEnding;
    private String pray;
    private String readBible;
    private boolean checked;

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }

    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPassage() { return passage; }
    public void setPassage(String passage) { this.passage = passage; }

    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }

    public String getVerse() { return verse; }
    public void setVerse(String verse) { this.verse = verse; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getQuestionEnding() { return questionEnding; }
    public void setQuestionEnding(String questionEnding) { this.questionEnding = questionEnding; }

    public String getPray() { return pray; }
    public void setPray(String pray) { this.pray = pray; }

    public String getReadBible() { return readBible; }
    public void setReadBible(String readBible) { this.readBible = readBible; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
