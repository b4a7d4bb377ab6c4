/*
 * Turns passage HTML into a SpannableString of plain text with clickable Bible references plus
 * bold and italic styling. The text of bold, italic, table and anchor elements is collected from
 * the raw HTML first, then the tags are stripped or converted, and each span is placed by
 * searching the rewritten text for the collected strings. This order matters because span offsets
 * must come from the final string, while the tag patterns only match the original markup. Clicking
 * a reference parses its data-bible address, fetches the verses through ChapterProvider, and shows
 * them in a dialog whose footer button launches or suggests a companion app.
 */
package church.project.dailybible.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.adapter.VerseArrayAdapter;
import church.project.dailybible.dataprovider.ChapterProvider;
import church.project.dailybible.model.ChapterObj;
import church.project.dailybible.model.VerseObj;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.jsoup.Jsoup;

public class ReadBibleUtil {
    /**
     * The activity is kept for click handling, to build dialogs and toasts. Every span offset
     * below is measured on content after all replacements, which is also the text given to the
     * returned SpannableString.
     */
    public static SpannableString getClickableBibleFromText(String content, final FragmentActivity activityContext) {
        // Bold
        String[] boldText = getBoldTextArrFromContent(content);
        // Italic
        String[] italicText = getItalicTextArrFromContent(content);
        // Table
        String[] tableText = getTableTextFromContent(content);

        // One entry per matched anchor, in document order; the span loop relies on this order when
        // it searches forward.
        final ArrayList<ClickableLinkObj> clickableLinkBible = new ArrayList<>();

        // Lazily matches an <a ...> element up to the first </a>; the lookahead needs > or
        // whitespace right after the a, so tags such as <abbr> are not matched.
        String patternLink = "<a(?=[>\\s])[^>]*>.*?</a>";
        Pattern spanLinkPattern = Pattern.compile(patternLink);
        Matcher mLink = spanLinkPattern.matcher(content);
        while (mLink.find()) {
            // Jsoup reduces the anchor to its visible text, e.g. <a data-bible="JN 3:16">John
            // 3:16</a> becomes John 3:16.
            String linkText = Jsoup.parse(mLink.group()).text();
            // The matcher keeps scanning the original string it was built on, so rewriting content
            // does not shift later matches; replace also swaps every identical copy of this anchor
            // at once.
            content = content.replace(mLink.group(), linkText);

            final ClickableLinkObj clickableLinkObj = new ClickableLinkObj();
            clickableLinkObj.setBibleRawAddress(linkText);
            clickableLinkObj.setBibleAddress(getBibleAddressFromLink(mLink.group()));
            clickableLinkBible.add(clickableLinkObj);
        }
        // Each table's raw markup is replaced by the plain text Html.fromHtml gives for it, before
        // the generic tag replacements run.
        if (tableText.length > 0) {
            for (int i = 0; i < tableText.length; i++) {
                String tableData = tableText[i];
                String htmlTableData = Html.fromHtml(tableData).toString();
                content = content.replace(tableData, htmlTableData);
            }
        }

        // Custom HTML tag
        content = content.replace("<p>", "").replace("</p>", "\n")
                .replace("<P>", "").replace("</P>", "\n")
                .replace("<h1>", "").replace("</h1>", "\n")
                .replace("<h2>", "").replace("</h2>", "\n")
                .replace("<h3>", "").replace("</h3>", "\n")
                .replace("<h4>", "").replace("</h4>", "\n")
                .replace("&emsp;", "\t\t")
                .replace("<ol>", "\n").replace("</ol>", "\n")
                .replace("<ul>", "\n").replace("</ul>", "\n")
                .replace("<li>", "\t\t- ").replace("</li>", "\n")
                .replace("<strong>", "").replace("</strong>", "")
                .replace("<em>", "").replace("</em>", "")
                .replace("<b>", "").replace("</b>", "")
                .replace("</br>", "\n");
        // Convert string text to spanString
        SpannableString spannableString = new SpannableString(content);
        // Start add <a> link
        if (clickableLinkBible.size() > 0) {
            // Link; each search starts after the previous link, as the links keep their order.
            int searchFrom = 0;
            for (int i = 0 ; i < clickableLinkBible.size() ; i++) {
                final ClickableLinkObj clickableLinkObj = clickableLinkBible.get(i);

                // Each span captures its own link object, so a click opens that link's passage.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            // The anchor text becomes the dialog title and the data-bible value is
                            // resolved; a JSONException turns into a short toast instead of
                            // escaping the click.
                            showDialogBible(clickableLinkObj.getBibleRawAddress(), clickableLinkObj.getBibleAddress(), activityContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activityContext, "Không đọc được phân đoạn Kinh Thánh này.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // super applies the default link drawing, then only the underline is
                        // switched off.
                        ds.setUnderlineText(false);
                    }
                };

                // Uses the first occurrence of the link text after the previous link, so only plain
                // text repeating it between the two links can still take the span; a raw address
                // missing from the content gives start -1 and setSpan throws.
                int start = content.indexOf(clickableLinkObj.getBibleRawAddress(), searchFrom);
                // end is exclusive; e.g. start 10 with raw address John 3:16 (10 characters) gives
                // end 20, which becomes the next search start.
                int end = start + clickableLinkObj.getBibleRawAddress().length();
                searchFrom = end;
                // The click span and the color span cover the same range; exclusive-exclusive
                // keeps the click area from growing over text inserted at its edges.
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#009688")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // Bold
        for (int i = 0 ; i < boldText.length ; i++) {
            String bold = boldText[i];
            // indexOf takes the first occurrence anywhere, so if the same words appear earlier as
            // plain text, that earlier copy is the one styled.
            int start = content.indexOf(bold);
            // Text not found (an entity or collapsed whitespace) is left unstyled instead of
            // throwing.
            if (start < 0) continue;
            int end = start + bold.length();
            // Flags 0 give the style span the default point behavior; each bold string gets its
            // own span.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        }
        // Italic
        for (int i = 0 ; i < italicText.length ; i++) {
            String italic = italicText[i];
            // Same search as for bold, with the same skip when the text is not found.
            int start = content.indexOf(italic);
            if (start < 0) continue;
            int end = start + italic.length();
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);
        }
        return spannableString;
    }

    /**
     * Reads the first data-bible attribute of the anchor; without one it returns null, and a click
     * on that link then only logs.
     */
    private static String getBibleAddressFromLink(String rawLink) {
        String address = null;
        String patternLinkBibleAddress = "data-bible=\".*?\"";
        Pattern spanLinkPattern = Pattern.compile(patternLinkBibleAddress);
        Matcher mAddressLink = spanLinkPattern.matcher(rawLink);
        if (mAddressLink.find()) {
            // 12 is the length of data-bible=" and length-1 drops the closing quote; e.g.
            // data-bible="JN 3:16" yields JN 3:16.
            address = mAddressLink.group().substring(12, mAddressLink.group().length()-1);
        }
        return address;
    }

    /**
     * TEXT WITH HTML TAG START HERE
     */
    private static String[] getBoldTextArrFromContent(String rawText) {
        // Runs the patterns one after another, so results are grouped by tag rather than kept in
        // document order. Without DOTALL, . does not cross line breaks, so an element split over
        // lines is not collected.
        ArrayList<String> bolds = new ArrayList<>();
        String[] patternTag = new String[] {
                "<h1>.*?</h1>", "<h2>.*?</h2>", "<h3>.*?</h3>", "<h4>.*?</h4>",
                "<strong>.*?</strong>", "<b>.*?</b>"
        };
        for (int i = 0; i < patternTag.length; i++) {
            Pattern boldPattern = Pattern.compile(patternTag[i]);
            Matcher mBold = boldPattern.matcher(rawText);
            while (mBold.find()) {
                bolds.add(Jsoup.parse(mBold.group()).text());
            }
        }
        return bolds.toArray(new String[bolds.size()]);
    }

    /**
     * Only <em> elements are gathered; Jsoup returns their visible text for the later search in
     * the rewritten content.
     */
    private static String[] getItalicTextArrFromContent(String rawText) {
        ArrayList<String> italics = new ArrayList<>();
        String patternItalic = "<em>.*?</em>";
        Pattern italicPattern = Pattern.compile(patternItalic);
        Matcher mItalic = italicPattern.matcher(rawText);
        while (mItalic.find()) {
            italics.add(Jsoup.parse(mItalic.group()).text());
        }
        return italics.toArray(new String[italics.size()]);
    }

    /**
     * Keeps each table's raw matched markup, tags included, because the caller needs that exact
     * substring to replace in content.
     */
    private static String[] getTableTextFromContent(String rawText) {
        ArrayList<String> tables = new ArrayList<>();
        String patternTable = "<table>.*?</table>";
        Pattern tablePattern = Pattern.compile(patternTable);
        Matcher mTable = tablePattern.matcher(rawText);
        while (mTable.find()) {
            Jsoup.parse(mTable.group()).text();
            tables.add(mTable.group());
        }
        return tables.toArray(new String[tables.size()]);
    }

    /**
     * MODAL POPUP BIBLE START HERE
     */

    private static void showDialogBible(String content, String address, final FragmentActivity activity) throws JSONException {
        Log.d("LOG_APP", "GET ADDRESS: " + address);
        // A null address, from an anchor without data-bible, opens no dialog.
        if (address != null) {
            ChapterObj completePassage = null;
            ArrayList<VerseObj> listVerses = new ArrayList<>();

            ChapterProvider chapterProvider = new ChapterProvider(activity);
            if (address.contains(":")) {
                // Get chapter and its verses => (John 3:16, John 3:16-17, John 3:16-18, 20-21)
                String[] addressParts = address.split(":");
                // The text before the first colon holds book and chapter. Two parts give verses in
                // one chapter; three parts give a range across chapters, e.g. JN 3:16-4:2 splits
                // into JN 3, 16-4 and 2, so the middle part holds start verse 16 and end chapter
                // 4.
                String bookAndChapter = addressParts[0];
                // The chapter is the number after the last space and the book is the text before
                // it, so a book name may hold a space (1 JN 1:9).
                String book = bookAndChapter.substring(0, bookAndChapter.lastIndexOf(" "));
                int chapNum = Integer.parseInt(bookAndChapter.substring(bookAndChapter.lastIndexOf(" ") + 1));
                if (addressParts.length == 2) {
                    String verses = addressParts[1];
                    int verseStartBeforeSerial = 0, verseEndBeforeSerial= 0, verseStartSerial = 0, verseEndSerial = 0;
                    boolean isOneVerseSerial = false;
                    // Plain range: 16-18 gives verses 16 to 18, and the second group stays 0.
                    if (verses.contains("-") && !verses.contains(",")) {
                        verseStartBeforeSerial = Integer.parseInt(verses.split("-")[0]);
                        verseEndBeforeSerial = Integer.parseInt(verses.split("-")[1]);
                    } else if (verses.contains(",")){
                        // Only the first two comma groups are read. E.g. 16-18,20-21 gives 16 to
                        // 18 then 20 to 21. 16,20 gives 16 to 16 then verse 20 alone, with
                        // isOneVerseSerial set and the end of the second group left at 0.
                        String[] serialPassage = verses.split(",");
                        if (serialPassage[0].contains("-")) {
                            verseStartBeforeSerial = Integer.parseInt(serialPassage[0].split("-")[0]);
                            verseEndBeforeSerial = Integer.parseInt(serialPassage[0].split("-")[1]);
                        } else {
                            verseStartBeforeSerial = verseEndBeforeSerial = Integer.parseInt(serialPassage[0]);
                        }
                        if (serialPassage[1].contains("-")) {
                            verseStartSerial = Integer.parseInt(serialPassage[1].split("-")[0]);
                            verseEndSerial = Integer.parseInt(serialPassage[1].split("-")[1]);
                        } else {
                            verseStartSerial = Integer.parseInt(serialPassage[1]);
                            isOneVerseSerial = true;
                        }
                    } else {
                        // A single verse such as 16 sets both start and end to 16.
                        verseStartBeforeSerial = Integer.parseInt(verses);
                        verseEndBeforeSerial = Integer.parseInt(verses);
                    }
                    // Every ChapterProvider lookup in this method passes the same fixed code
                    // string as its first argument.
                    completePassage = chapterProvider.getPassageFromChapter("VI1934", book, chapNum, verseStartBeforeSerial, verseEndBeforeSerial, verseStartSerial, verseEndSerial, isOneVerseSerial);
                } else {
                    // Passage running across chapters => John 3:16-4:2
                    completePassage = chapterProvider.getPassageFromSeriesChapter("VI1934", book, chapNum, Integer.parseInt(addressParts[1].split("-")[0]), Integer.parseInt(addressParts[1].split("-")[1]), Integer.parseInt(addressParts[2]));
                }
            } else {
                // Get chapter and its verses => Read in series chapter => John 6,7 or John 6-7
                String book = address.substring(0, address.lastIndexOf(" "));
                // Chapters are the text after the last space; e.g. JN 6,7 gives book JN and
                // chapters 6,7.
                String chapters = address.substring(address.lastIndexOf(" ") + 1);
                if (address.contains(",")) {
                    // Example: John 6,7 reads chapters 6 and 7; the chapters are the text after
                    // the last space.
                    completePassage = chapterProvider.getVersesInMultiChapter("VI1934", book, Integer.valueOf(chapters.split(",")[0]), Integer.valueOf(chapters.split(",")[1]));
                } else if (address.contains("-")) {
                    // Dash form reads the chapters between the two numbers; e.g. JN 6-7 passes 6
                    // and 7.
                    completePassage = chapterProvider.getVersesInMultiChapter("VI1934", book, Integer.valueOf(chapters.split("-")[0].trim()), Integer.valueOf(chapters.split("-")[1].trim()));
                } else {
                    // Get chapter and its verses => 1 chapter has multi verses => John 3
                    completePassage = chapterProvider.getAllVerseInSingleChapter("VI1934", book, Integer.parseInt(chapters));
                }
            }
            // A null passage leaves the list empty, so the dialog shows only its title and footer.
            if (completePassage != null) {
                listVerses = completePassage.getVerses();
            }
            final Dialog dialogPassage = new Dialog(activity);
            dialogPassage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPassage.setContentView(R.layout.popup_passage_bible);
            WindowManager.LayoutParams layoutParams = dialogPassage.getWindow().getAttributes();
            // A dim amount of 0 leaves the activity behind the dialog undimmed.
            layoutParams.dimAmount = 0f;
            dialogPassage.getWindow().setAttributes(layoutParams);

            TextView txtTitle = dialogPassage.findViewById(R.id.txtTitlePassage);
            txtTitle.setText(content);
            ListView verseListView = dialogPassage.findViewById(R.id.lvBiblePassage);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with the list as parent but not attached, so the list's layout params
            // apply; addFooterView attaches it later.
            View footer = inflater.inflate(R.layout.footer_passage_popup, verseListView, false);

            // Button more reading
            Button btnMoreReading = footer.findViewById(R.id.btnMoreReading);
            btnMoreReading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first entry of the package array is the app that is checked for and
                    // launched.
                    String[] stringArrayPackage = activity.getResources().getStringArray(R.array.app_suggest_package_array);
                    boolean isChurchAppInstalled = Utilities.checkAppInstalled(activity, stringArrayPackage[0]);
                    if (!isChurchAppInstalled) {
                        // Suggest installing the app
                        if (Utilities.hasConnection(activity)) {
                            AppStartUtils.showAppSuggestPopup(activity, true);
                        } else {
                            Toast.makeText(activity, "Bạn chưa cài đặt ứng dụng Kinh Thánh, vui lòng bật kết nối internet để cài đặt", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Open the installed app
                        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(stringArrayPackage[0]);
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // activity, and then the click does nothing.
                        if (launchIntent != null) {
                            activity.startActivity(launchIntent);
                        }
                    }
                }
            });
            // The footer is added before setAdapter, which older ListView versions require.
            verseListView.addFooterView(footer);
            verseListView.setAdapter(new VerseArrayAdapter(activity, R.layout.list_item_verses, listVerses));
            dialogPassage.show();
        }
    }

    /**
     * Pairs an anchor's visible text, used both to find its span and as the dialog title, with its
     * data-bible address, which may be null.
     */
    static class ClickableLinkObj {
        private String bibleRawAddress;
        private String bibleAddress;

        public String getBibleRawAddress() {
            return bibleRawAddress;
        }

        public void setBibleRawAddress(String bibleRawAddress) {
            this.bibleRawAddress = bibleRawAddress;
        }

        public String getBibleAddress() {
            return bibleAddress;
        }

        public void setBibleAddress(String bibleAddress) {
            this.bibleAddress = bibleAddress;
        }
    }
}
