/*
 * Exercises smaller components directly: ResponseBody decoding by charset, InputStreamSource read
 * through Okio, FragmentController driving a fragment's lifecycle, and ForwardingListener handing
 * a drag from a source view over to a popup list. Each test builds its own objects, and the last
 * two use a Robolectric activity as host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okio.Okio;
import okio.Timeout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void aBodyIsReadBackInItsCharset() throws Exception {
        // With no media type the bytes are read as UTF-8.
        assertEquals("héllo", ResponseBody.Companion.fromBytes("héllo".getBytes(StandardCharsets.UTF_8), null).readUtf8());
        byte[] latin = "héllo".getBytes(StandardCharsets.ISO_8859_1);
        // A charset in the media type overrides the default, so the Latin-1 bytes of é still read
        // back.
        assertEquals("héllo", ResponseBody.Companion.fromBytes(latin, MediaType.get("text/plain; charset=ISO-8859-1")).readUtf8());
        byte[] utf16 = "hi".getBytes(StandardCharsets.UTF_16);
        // Java's UTF_16 encoder writes a byte order mark, and decoding is expected to follow it
        // even without a media type.
        assertEquals("hi", ResponseBody.Companion.fromBytes(utf16, null).readUtf8());
    }

    @Test
    public void aStreamIsReadThroughTheSource() throws Exception {
        // Byte values repeat in a 256-value cycle, so any dropped or reordered chunk changes the
        // result.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Timeout.NONE places no deadline on the reads.
        InputStreamSource source = new InputStreamSource(new ByteArrayInputStream(data), Timeout.NONE);
        assertTrue(java.util.Arrays.equals(data, Okio.buffer(source).readByteArray()));
    }

    @Test
    public void aFragmentIsAttachedAndResumedThroughTheController() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FragmentController controller = FragmentController.create(
                new FragmentHostCallback<Object>(activity, new Handler(Looper.getMainLooper()), 0) {
                    @Override
                    public Object onGetHost() {
                        return activity;
                    }
                });
        // The fragment added after create must report resumed after dispatchResume and no longer
        // after dispatchPause.
        controller.attachFragment(null);
        controller.dispatchCreate();
        Fragment fragment = new Fragment();
        controller.getFragmentManager().beginTransaction().add(fragment, "plain").commit();
        // Runs the add immediately, so the fragment exists before start and resume are dispatched.
        controller.execPendingTransactions();
        controller.dispatchStart();
        controller.dispatchResume();
        assertTrue(fragment.isResumed());
        controller.dispatchPause();
        assertTrue(!fragment.isResumed());
    }

    @Test
    public void aDragOffTheSourceIsForwardedToThePopupList() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button source = new Button(activity);
        PopupListView list = new PopupListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"one", "two"}));
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // In the vertical layout the source spans y 0 to 100 and the list spans y 100 to 400.
        // Idling the looper lays them out.
        root.addView(source, new LinearLayout.LayoutParams(200, 100));
        root.addView(list, new LinearLayout.LayoutParams(200, 300));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] showing = {true};
        // A minimal popup: showing starts as true and dismiss clears it, so the test can tell
        // whether the listener closed the popup.
        ShowableListMenu popup = new ShowableListMenu() {
            public void show() {
            }

            public void dismiss() {
                showing[0] = false;
            }

            public boolean isShowing() {
                return showing[0];
            }

            public ListView getListView() {
                return list;
            }
        };
        ForwardingListener listener = new ForwardingListener(source) {
            public ShowableListMenu getPopup() {
                return popup;
            }

            public boolean canForward() {
                return true;
            }
        };
        long now = SystemClock.uptimeMillis();
        // The down lands on the source at y 10, then the moves and the up sit at y 140, which is
        // 40 pixels into the list. The item under y 40 in the list's own coordinates is expected
        // to be clicked.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 140, 140, 140};
        boolean[] taken = new boolean[actions.length];
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
            taken[i] = listener.onTouch(source, event);
            event.recycle();
        }
        // The down is not consumed, both moves are taken once forwarding starts, and the up clicks
        // one item and dismisses the popup.
        assertEquals(false, taken[0]);
        assertEquals(true, taken[1] && taken[2]);
        assertEquals(List.of(list.pointToPosition(10, 40)), clicked);
        // pointToPosition gives -1 where no row lies, so this confirms the drag ended on a real
        // item.
        assertTrue(clicked.get(0) >= 0);
        assertEquals(false, showing[0]);
    }
}
