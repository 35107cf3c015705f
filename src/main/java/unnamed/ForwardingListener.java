/*
 * Touch listener that hands a gesture started on a source view over to a popup list. While no
 * forwarding is active, handleTouch watches the press. On down it schedules two runnables: one
 * stops parents from intercepting after the tap timeout, and one forwards at the long-press delay.
 * A move beyond the slop-grown bounds also claims the gesture. Once forwarding, onTouch reroutes
 * each event to the popup list, mapped through screen coordinates, until the list stops handling
 * it or the gesture ends, and then the popup is dismissed. Subclasses supply the popup and decide
 * whether forwarding may start.
 */
package unnamed;

import androidx.appcompat.view.menu.ShowableListMenu;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public Runnable mDisallowIntercept;
    public Runnable mLongPress;
    public final float mScaledTouchSlop;
    public final View mSrc;
    public final int mTapTimeout;
    public final int mLongPressTimeout;
    /**
     * Scratch array reused by both offset helpers on every conversion instead of allocating one
     * per event.
     */
    public final int[] mLocation = new int[2];
    public boolean mForwarding = false;
    public int mActivePointerId;

    public ForwardingListener(View src) {
        this.mSrc = src;
        // forwardLongPress acts only on a view that is not long-clickable, so the long-press path
        // stays inert while this flag remains set.
        src.setLongClickable(true);
        this.mSrc.addOnAttachStateChangeListener(this);
        this.mScaledTouchSlop = ViewConfiguration.get(src.getContext()).getScaledTouchSlop();
        this.mTapTimeout = ViewConfiguration.getTapTimeout();
        // The delay sits midway between the two system timeouts. For example, tap 100 and
        // long-press 400 give (100 + 400) / 2 = 250 ms.
        this.mLongPressTimeout = (this.mTapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * Coordinates are view-local and the bounds grow by slop on every side. For example, width 100
     * and slop 8 accept x from -8 up to, but not including, 108.
     */
    public static boolean isInsideView(View v, float x, float y, float slop) {
        float f = -slop;
        return x >= f && y >= f && x < ((float) (v.getRight() - v.getLeft())) + slop && y < ((float) (v.getBottom() - v.getTop())) + slop;
    }

    /**
     * Always returns true, so in onTouch `!dismissPopup()` is false and forwarding ends as soon as
     * the popup stops handling events.
     */
    public boolean dismissPopup() {
        ShowableListMenu popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    public void forwardLongPress() {
        // Pending runnables are removed first so the disallow-intercept runnable cannot fire after
        // the hand-off.
        cancelPending();
        View src = this.mSrc;
        if (src.isEnabled() && !src.isLongClickable()) {
            if (canForward()) {
                src.getParent().requestDisallowInterceptTouchEvent(true);
                long now = SystemClock.uptimeMillis();
                // A synthetic cancel ends the source view's own press handling, so it does not
                // also react to a gesture the popup now owns.
                MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                src.onTouchEvent(e);
                e.recycle();
                this.mForwarding = true;
            }
        }
    }

    public final boolean forwardTouchToPopup(MotionEvent event) {
        View src = this.mSrc;
        ShowableListMenu popup = getPopup();
        if (popup != null && popup.isShowing()) {
            // The list must be a PopupListView; any other list type makes this cast throw
            // ClassCastException.
            PopupListView popupListView = (PopupListView) popup.getListView();
            if (popupListView != null && popupListView.isShown()) {
                // A history-free copy is offset and sent, leaving the original event untouched for
                // the source's dispatch.
                MotionEvent popupEvent = MotionEvent.obtainNoHistory(event);
                // Source-local to screen, then screen to list-local. For example, point (10,20) in
                // a source at screen (100,200) becomes (110,220), and then (20,-30) for a list at
                // screen (90,250).
                offsetToScreen(src, popupEvent);
                offsetFromScreen(popupListView, popupEvent);
                boolean handled = popupListView.onForwardedEvent(popupEvent, this.mActivePointerId);
                popupEvent.recycle();
                int action = event.getActionMasked();
                // Up or cancel ends forwarding even when the list handled it.
                if (handled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only for a move that leaves the slop-grown bounds. Down merely schedules the
     * timed runnables, and up or cancel clears them.
     */
    public final boolean handleTouch(MotionEvent event) {
        View src = this.mSrc;
        if (!src.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.mActivePointerId = event.getPointerId(0);
                if (this.mDisallowIntercept == null) {
                    this.mDisallowIntercept = new DisallowInterceptRunnable();
                }
                src.postDelayed(this.mDisallowIntercept, this.mTapTimeout);
                if (this.mLongPress == null) {
                    this.mLongPress = new LongPressRunnable();
                }
                src.postDelayed(this.mLongPress, this.mLongPressTimeout);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPending();
                return false;
            case MotionEvent.ACTION_MOVE:
                // An index of -1 means the tracked pointer is gone, so the bounds test is skipped.
                int pointerIndex = event.findPointerIndex(this.mActivePointerId);
                if (pointerIndex >= 0 && !isInsideView(src, event.getX(pointerIndex), event.getY(pointerIndex), this.mScaledTouchSlop)) {
                    cancelPending();
                    src.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public abstract ShowableListMenu getPopup();

    public final boolean offsetFromScreen(View v, MotionEvent e) {
        int[] location = this.mLocation;
        v.getLocationOnScreen(location);
        e.offsetLocation(-location[0], -location[1]);
        return true;
    }

    public class DisallowInterceptRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            ViewParent parent = ForwardingListener.this.mSrc.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    public class LongPressRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            ForwardingListener.this.forwardLongPress();
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        // While forwarding, and on the event that ends it, the event is consumed so the source
        // view does not also handle it.
        boolean wasForwarding = this.mForwarding;
        boolean forwarding;
        if (wasForwarding) {
            forwarding = forwardTouchToPopup(event) || !dismissPopup();
        } else {
            // A claimed move is forwarded only if the subclass allows it, and the source then gets
            // the same cancel as in forwardLongPress.
            forwarding = handleTouch(event) && canForward();
            if (forwarding) {
                long now = SystemClock.uptimeMillis();
                MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                this.mSrc.onTouchEvent(e);
                e.recycle();
            }
        }
        this.mForwarding = forwarding;
        return forwarding || wasForwarding;
    }

    public abstract boolean canForward();

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewAttachedToWindow(View v) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public void onViewDetachedFromWindow(View v) {
        // Detaching resets the forwarding state so a reattached view starts a new gesture from
        // scratch.
        this.mForwarding = false;
        this.mActivePointerId = -1;
        Runnable runnable = this.mDisallowIntercept;
        if (runnable != null) {
            this.mSrc.removeCallbacks(runnable);
        }
    }

    /**
     * Either runnable may not exist yet; each is removed only once it has been created.
     */
    public final void cancelPending() {
        Runnable runnable = this.mLongPress;
        if (runnable != null) {
            this.mSrc.removeCallbacks(runnable);
        }
        Runnable runnable2 = this.mDisallowIntercept;
        if (runnable2 != null) {
            this.mSrc.removeCallbacks(runnable2);
        }
    }

    public final boolean offsetToScreen(View v, MotionEvent e) {
        int[] iArr = this.mLocation;
        v.getLocationOnScreen(iArr);
        // Screen position = view-local position + the view's screen origin; offsetFromScreen
        // subtracts the same origin.
        e.offsetLocation(iArr[0], iArr[1]);
        return true;
    }
}
