/*
 * Starts ProcessRunner threads against binaries under the application's nativeLibraryDir and
 * watches the outcome: a start of PrideVexService in one case, and a call to the failure callback
 * passed to the constructor in the other two. The binary is chosen by joining the directory with
 * the KEY_PRIMARY preference, as /bin with /false. Each test repoints nativeLibraryDir before
 * starting a runner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.service.PrideVexService;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessRunnerTest {
    @Test
    public void aLineFromTheBinaryWithoutASecondaryValueRestartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses a stub binary from stubs/native, relative to the working directory.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/native").getAbsolutePath();
        VpnPrefs.instance = null;
        VpnPrefs prefs = VpnPrefs.getInstance(app);
        prefs.setLoggingEnabled(true);
        // The test expects output from the stub that lacks the value named by KEY_TERTIARY to make
        // the runner restart the service.
        PrideVexApplication.getAppPrefs().edit().putString(StringTable.KEY_PRIMARY, "/libtun2socks.so")
                .putString(StringTable.KEY_TERTIARY, "--socks-server-addr").commit();
        ProcessRunner runner = new ProcessRunner(app, () -> { });
        runner.start();
        Intent restart = null;
        // Polls for up to five seconds for the restart intent. The runner is interrupted
        // afterwards so that it does not outlive the test.
        for (int i = 0; i < 100 && restart == null; i++) {
            Thread.sleep(50);
            restart = shadowOf(app).getNextStartedService();
        }
        runner.interrupt();
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aBinaryThatCannotRunReportsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The directory does not exist, so the binary cannot be started and the failure callback
        // is expected to fire.
        app.getApplicationInfo().nativeLibraryDir = new File("target/no-such-dir").getAbsolutePath();
        CountDownLatch failed = new CountDownLatch(1);
        new ProcessRunner(app, failed::countDown).start();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aBinaryThatEndsByItselfReportsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // /bin with /false runs a program that exits immediately with failure. Its ending must be
        // reported through the same callback.
        app.getApplicationInfo().nativeLibraryDir = "/bin";
        VpnPrefs.instance = null;
        PrideVexApplication.getAppPrefs().edit().putString(StringTable.KEY_PRIMARY, "/false").commit();
        CountDownLatch failed = new CountDownLatch(1);
        new ProcessRunner(app, failed::countDown).start();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }
}
