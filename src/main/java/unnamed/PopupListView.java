package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/** A popup's list that takes the touches a ForwardingListener hands on from the view that opened it. */
public class PopupListView extends ListView {
    public PopupListView(Context context) {
        super(context);
    }

    /** Follows the forwarded pointer over the rows and clicks the row it is lifted on. */
    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        int index = event.findPointerIndex(activePointerId);
        int action = event.getActionMasked();
        if (index < 0 || action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        int position = pointToPosition((int) event.getX(index), (int) event.getY(index));
        if (position == INVALID_POSITION) {
            return action == MotionEvent.ACTION_MOVE;
        }
        setSelection(position);
        if (action == MotionEvent.ACTION_UP) {
            performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
        }
        return true;
    }
}
