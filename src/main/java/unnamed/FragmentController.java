package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentController {

    public final FragmentHost host;

    public FragmentController(FragmentHost host) {
        this.host = host;
    }

    /**
     * Returns a {@link FragmentController}.
     *
     * @param callbacks a {@link FragmentHost} to a class that implements {@link
     *                  FragmentHost}
     * @return a {@link FragmentController} object
     */
    public static FragmentController create(FragmentHost callbacks) {
        return new FragmentController((FragmentHost) NullChecks.checkNotNull(callbacks, "callbacks == null"));
    }

    /**
     * Attach a Fragment.
     *
     * @param fragment a Fragment object.
     */
    public void attachFragment(Fragment fragment) {
        host.fragmentManager.n(host, host, fragment);
    }

    public void dispatchCreate() {
        host.fragmentManager.y();
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return host.fragmentManager.B(item);
    }

    public void dispatchPause() {
        host.fragmentManager.C();
    }

    public void dispatchStop() {
        host.fragmentManager.E();
    }

    public void dispatchStart() {
        host.fragmentManager.N();
    }

    public void dispatchResume() {
        host.fragmentManager.R();
    }

    public void dispatchDestroy() {
        host.fragmentManager.S();
    }

    public void dispatchDestroyView() {
        host.fragmentManager.U();
    }

    public boolean execPendingTransactions() {
        return host.fragmentManager.b0(true);
    }

    /**
     * Returns this FragmentController's FragmentManager.
     *
     * @return a FragmentManager object
     */
    public FragmentManager getFragmentManager() {
        return host.fragmentManager;
    }

    public void dispatchMultiWindowChanged() {
        host.fragmentManager.T0();
    }

    public View onCreateView2(View parent, String name, Context context, AttributeSet attrs) {
        return host.fragmentManager.v0().onCreateView(parent, name, context, attrs);
    }

}
