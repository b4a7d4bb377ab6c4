/*
 * Renders each AppSuggest as a list row showing its name and icon, caching the row's child views
 * in a ViewHolder kept in the row's tag. The list given to the constructor is passed to
 * ArrayAdapter and also stored here, and getView reads items from that stored reference by
 * position.
 */
package church.project.dailybible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.utils.AppSuggest;

import java.util.ArrayList;

public class AppSuggestAdapter extends ArrayAdapter<AppSuggest> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<AppSuggest> appList;

    public AppSuggestAdapter(Context context, int layoutResourceId, ArrayList<AppSuggest> appList) {
        super(context, layoutResourceId, appList);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.appList = appList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {

        View row = convertView;
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and saved in the tag, so later binds skip findViewById.
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder = new ViewHolder();
            holder.tvAppName = row.findViewById(R.id.tvAppName);
            holder.icon = row.findViewById(R.id.ivAppIcon);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
        // Name and icon are set on every call because a recycled row still shows the item it
        // displayed before.
        holder.tvAppName.setText(appList.get(position).getName());
        holder.icon.setImageDrawable(appList.get(position).getIcon());

        return row;
    }

    class ViewHolder {

        TextView tvAppName;
        ImageView icon;
        TextView tvInstall;

    }

}
