/*
 * Wraps a FragmentHostCallback and forwards lifecycle, menu, inflation and transaction calls to
 * the fragment library's FragmentManager for that host. The host must be attached through
 * attachFragment before the manager is used. After that, the dispatch methods are meant to be
 * called in the host's lifecycle order: create, start, resume, then pause, stop, destroyView and
 * destroy.
 */
package unnamed;

import androidx.core.util.Preconditions;
import androidx.fragment.app.FragmentHostCallback;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentController {

    public final FragmentHostCallback<?> host;

    /** The library's controller over the same host: it reaches the FragmentManager's dispatch calls. */
    private androidx.fragment.app.FragmentController controller() {
        // A new library controller is built on every call. Because all of them wrap the same host,
        // each call reaches the same FragmentManager.
        return androidx.fragment.app.FragmentController.createController(host);
    }

    public FragmentController(FragmentHostCallback<?> host) {
        this.host = host;
    }

    /**
     * Returns a {@link FragmentController}.
     *
     * @param callbacks a {@link FragmentHostCallback}
     * @return a {@link FragmentController} object
     */
    public static FragmentController create(FragmentHostCallback<?> callbacks) {
        // A null callbacks argument is rejected here with the message "callbacks == null" instead
        // of failing later inside a dispatch call.
        return new FragmentController(Preconditions.checkNotNull(callbacks, "callbacks == null"));
    }

    /**
     * Attach a Fragment.
     *
     * @param fragment a Fragment object.
     */
    public void attachFragment(Fragment fragment) {
        // The given fragment becomes the parent passed to attachHost. This must happen before any
        // dispatch call or getFragmentManager use.
        controller().attachHost(fragment);
    }

    public void dispatchCreate() {
        controller().dispatchCreate();
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return controller().dispatchOptionsItemSelected(item);
    }

    public void dispatchPause() {
        controller().dispatchPause();
    }

    public void dispatchStop() {
        controller().dispatchStop();
    }

    public void dispatchStart() {
        controller().dispatchStart();
    }

    public void dispatchResume() {
        controller().dispatchResume();
    }

    public void dispatchDestroy() {
        controller().dispatchDestroy();
    }

    public void dispatchDestroyView() {
        controller().dispatchDestroyView();
    }

    /**
     * Runs queued fragment transactions at once and returns whether any were executed.
     */
    public boolean execPendingTransactions() {
        return controller().execPendingActions();
    }

    /**
     * Returns this FragmentController's FragmentManager.
     *
     * @return a FragmentManager object
     */
    public FragmentManager getFragmentManager() {
        return controller().getSupportFragmentManager();
    }

    /**
     * Always reports false, meaning the host is not in multi-window mode, whatever its real state.
     */
    public void dispatchMultiWindowChanged() {
        controller().dispatchMultiWindowModeChanged(false);
    }

    /**
     * Lets the library handle fragment tags during layout inflation and returns its result
     * unchanged.
     */
    public View onCreateView2(View parent, String name, Context context, AttributeSet attrs) {
        return controller().onCreateView(parent, name, context, attrs);
    }

}
