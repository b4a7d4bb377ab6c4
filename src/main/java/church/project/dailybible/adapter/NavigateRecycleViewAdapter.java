/*
 * Builds the drawer's rows in a RecyclerView. Adapter position 0 is a header that shows the icon
 * resource, and every later position shows the name of mNavigateArray at position minus one. On a
 * tap the adapter casts its context to MVP_Main.RequiredViewOps, so the Context passed in must be
 * the activity implementing that interface. The index it reports is the item's index in the list,
 * without the header.
 */
package church.project.dailybible.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.app.main.MVP_Main;
import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

/**
 * The drawer's list: a header with the app's icon, then the items. A tap on an item reports its
 * position in the item list (the header not counted) to the activity.
 */
public class NavigateRecycleViewAdapter extends RecyclerView.Adapter<NavigateRecycleViewAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private ArrayList<NavigateItem> mNavigateArray;
    private int headerIcon;
    private Context context;

    public NavigateRecycleViewAdapter(ArrayList<NavigateItem> mNavigateArray, int headerIcon, Context context) {
        this.mNavigateArray = mNavigateArray;
        this.headerIcon = headerIcon;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout, so position 0 always inflates the
        // header layout and the other positions inflate the item layout, whose root must be a
        // TextView for the cast below.
        int layout = viewType == TYPE_HEADER ? R.layout.navigate_header : R.layout.navigate_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            ((ImageView) holder.itemView.findViewById(R.id.imgHeaderIcon)).setImageResource(headerIcon);
            return;
        }
        ((TextView) holder.itemView).setText(mNavigateArray.get(position - 1).getName());
        // The click reads getAdapterPosition when the tap happens rather than the bound position,
        // so a recycled holder reports the row it currently shows. Subtracting 1 gives the list
        // index, for example 1 for the second item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MVP_Main.RequiredViewOps) context).onSelectDrawerItem(holder.getAdapterPosition() - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still yields a count of 1 and the drawer
        // shows only the header.
        return mNavigateArray.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
