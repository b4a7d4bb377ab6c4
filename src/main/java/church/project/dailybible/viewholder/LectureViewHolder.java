package church.project.dailybible.viewholder;

import android.content.res.TypedArray;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the month's lecture list, kept in the row's tag.
 */
public class LectureViewHolder {
    public ImageView imgLectureDay;
    public TextView txtLectureTitle;
    public TextView txtLectureDay;
    public TypedArray arrDayIcons;
}
