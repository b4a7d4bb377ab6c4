package church.project.dailybible.services;

/**
 * The date that the daily notification is for; month runs from 1 to 12.
 */
public class NotifyDay {
    private int year;
    private int month;
    private int day;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
}
