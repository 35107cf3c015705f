package app.pridevex.vpncore.crownXv2ray.view.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over dataItems whose rows can be dragged by their handle in a DragListView. */
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List dataItems = new ArrayList();

    public void setItems(List items) {
        dataItems = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        dataItems.clear();
        notifyDataSetChanged();
    }

    public List getItems() {
        return dataItems;
    }

    @Override
    public int getItemCount() {
        return dataItems == null ? 0 : dataItems.size();
    }

    /** Moves one row, as a drag does. */
    public void moveItem(int from, int to) {
        dataItems.add(to, dataItems.remove(from));
        notifyItemMoved(from, to);
    }

    /** Marks the row with its item, so a drag can find it. */
    public void bindSwipeItem(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(dataItems.get(position));
    }

    /** A row: clicks and long clicks go to onItemClick and onItemLongClick. */
    public abstract static class BaseSwipeViewHolder extends RecyclerView.ViewHolder {
        public final View handle;

        public BaseSwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View found = itemView.findViewById(handleResId);
            handle = found != null ? found : itemView;
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }
    }
}
