/*
 * Renders each VerseObj as one list row. The row is the given layout, inflated only when the list
 * offers no recycled view. Its txtVerse text is the chapter, a colon, the verse number, two spaces
 * and then the verse text.
 */
package church.project.dailybible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.model.VerseObj;

import java.util.ArrayList;

/**
 * Rows of the passage popup: "chapter:verse" and the verse's text.
 */
public class VerseArrayAdapter extends ArrayAdapter<VerseObj> {
    private Context context;
    private int layoutResourceId;

    public VerseArrayAdapter(Context context, int layoutResourceId, ArrayList<VerseObj> verses) {
        super(context, layoutResourceId, verses);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // convertView is a recycled row of the same layout; inflating only when it is null avoids
        // building a view for every scroll step.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        // For chapter 3 and verse 16 the text begins with "3:16" and two spaces, followed by the
        // verse's content.
        VerseObj verse = getItem(position);
        ((TextView) row.findViewById(R.id.txtVerse)).setText(verse.getChapter() + ":" + verse.getVerse() + "  " + verse.getContent());
        return row;
    }
}
