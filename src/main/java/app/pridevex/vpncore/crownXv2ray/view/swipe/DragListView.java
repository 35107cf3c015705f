/*
 * Wraps a RecyclerView in a FrameLayout and attaches an ItemTouchHelper whose callback reorders
 * rows in a BaseSwipeAdapter. The adapter moves its items on every step of a drag, while the
 * listener is told only once, on drop, the start and end positions. The directions a row may move
 * follow the two drag flags, which getMovementFlags reads.
 */
package app.pridevex.vpncore.crownXv2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose rows are reordered by dragging; the listener hears where a row was dropped. */
public class DragListView extends FrameLayout {
    public interface DragListListener {
        void onItemMoved(int from, int to);
    }

    public final RecyclerView recyclerView;
    public DragListListener dragListListener;
    public boolean canDragHorizontally = true;
    public boolean canDragVertically = true;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The adapter has to be a BaseSwipeAdapter: the drag callback casts to it to move items.
     */
    public void setAdapter(BaseSwipeAdapter adapter, boolean hasFixedItemSize) {
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDrag) {
        canDragHorizontally = canDrag;
    }

    public void setCanDragVertically(boolean canDrag) {
        canDragVertically = canDrag;
    }

    public void setDragListListener(DragListListener listener) {
        dragListListener = listener;
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        /**
         * Start position of the drag in progress, or -1 when none is.
         */
        private int dragFrom = -1;

        @Override
        public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder holder) {
            int flags = (canDragVertically ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0)
                    | (canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            // No swipe directions are given, so rows can only be dragged and nothing can be swiped
            // away.
            return makeMovementFlags(flags, 0);
        }

        @Override
        public boolean onMove(RecyclerView view, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // Only the first step records the start; later steps move the row on from where the
            // previous step left it.
            if (dragFrom < 0) {
                dragFrom = holder.getAdapterPosition();
            }
            ((BaseSwipeAdapter) view.getAdapter()).moveItem(holder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(RecyclerView view, RecyclerView.ViewHolder holder) {
            super.clearView(view, holder);
            // Dragging row 2 down to 5 moves it 2→3, 3→4, 4→5 in the adapter, then reports
            // onItemMoved(2, 5) once; a row dropped back where it began reports nothing.
            int to = holder.getAdapterPosition();
            if (dragFrom >= 0 && to >= 0 && dragFrom != to && dragListListener != null) {
                dragListListener.onItemMoved(dragFrom, to);
            }
            // Reset so the next drag records its own start.
            dragFrom = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }
    }
}
