/*
 * Exercises VpnPrefs: its static byte formatter, version comparison, splitting of the stored
 * profile string into a pair, and which sort modes make shouldUseProxy false.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnPrefsTest {
    VpnPrefs prefs;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a fresh object for each test, so
        // values set in one test do not carry into the next.
        VpnPrefs.instance = null;
        prefs = VpnPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void formatByteCountCountsBitsForSpeed() {
        assertEquals("512", VpnPrefs.formatByteCount(512, false));
        // With the speed flag set the count is shown in bits, eight per byte: 100 bytes give 800.
        assertEquals("800", VpnPrefs.formatByteCount(100, true));
    }

    @Test
    public void isVersionNewerComparesTheFirstDifferenceThenTheLength() {
        // Versions are compared part by part; if one is a prefix of the other the longer wins, as
        // 1.2.1 over 1.2, and equal strings are not newer.
        assertTrue(prefs.isVersionNewer("1.3", "1.2"));
        assertFalse(prefs.isVersionNewer("1.2", "1.3"));
        assertTrue(prefs.isVersionNewer("1.2.1", "1.2"));
        assertFalse(prefs.isVersionNewer("1.2", "1.2"));
    }

    @Test
    public void splitPairNeedsMoreThanNineCharacters() {
        // A stored value of nine characters or fewer yields two empty strings.
        prefs.setProfileSafe("abc");
        assertArrayEquals(new String[]{"", ""}, prefs.getSplitPair());
        prefs.setProfileSafe("host:port1");
        // The expected pair comes from splitting the same input on the decoded separator and
        // keeping the first two pieces.
        String[] parts = "host:port1".split(StringDecoder.decode("", ""));
        assertArrayEquals(new String[]{parts[0], parts[1]}, prefs.getSplitPair());
    }

    @Test
    public void shouldUseProxyBlocksModesOneAndEight() {
        // Each of modes 1 and 8 must make shouldUseProxy return false.
        prefs.setSortMode(1);
        assertFalse(prefs.shouldUseProxy());
        prefs.setSortMode(8);
        assertFalse(prefs.shouldUseProxy());
    }
}
