/*
 * Binds Lecture items to list rows that show a day icon, a title and a day text, caching the row's
 * views in a LectureViewHolder kept in each row's tag. The lectures field that getView reads is
 * kept separately from ArrayAdapter's own list. reloadNewData refills ArrayAdapter's list and then
 * repoints that field, so both hold the new items.
 */
package church.project.dailybible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import church.project.dailybible.R;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.viewholder.LectureViewHolder;

import java.util.ArrayList;

public class LectureArrayAdapter extends ArrayAdapter<Lecture> {

    Context context;
    int layoutResourceId;
    ArrayList<Lecture> lectures;

    public LectureArrayAdapter(Context context, int layoutResourceId, ArrayList<Lecture> lectureArrayList) {
        super(context, layoutResourceId, lectureArrayList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.lectures = lectureArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LectureViewHolder holder;

        if (convertView == null) {
            holder = new LectureViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = mInflater.inflate(layoutResourceId, null);
            holder.imgLectureDay = row.findViewById(R.id.imgLectureDay);
            holder.txtLectureTitle = row.findViewById(R.id.txtLectureTitle);
            holder.txtLectureDay = row.findViewById(R.id.txtLectureDay);
            // The icon array is loaded once per inflated row and stays with its holder, so
            // recycled rows reuse it.
            holder.arrDayIcons = context.getResources().obtainTypedArray(R.array.array_day_icons);
            row.setTag(holder);
        } else {
            holder = (LectureViewHolder)row.getTag();
        }

        // The row position is used directly as the index into the day icon array, so row 0 takes
        // the first icon, row 1 the second, and so on.
        holder.imgLectureDay.setImageDrawable(holder.arrDayIcons.getDrawable(position));
        holder.txtLectureTitle.setText(lectures.get(position).getName());
        holder.txtLectureDay.setText(lectures.get(position).getDay());

        return row;
    }

    /**
     * Replaces the adapter's items and notifies the ListView, then swaps the lectures field so
     * getView reads titles and days from the new list.
     */
    public void reloadNewData(ArrayList<Lecture> lectures) {
        clear();
        addAll(lectures);
        notifyDataSetChanged();
        this.lectures = lectures;
    }

}
