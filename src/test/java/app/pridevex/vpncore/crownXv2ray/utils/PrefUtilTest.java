/*
 * Exercises PrefUtil over a SharedPreferences file: plain string and boolean values, values scoped
 * under a second key, and removal of each.
 */
package app.pridevex.vpncore.crownXv2ray.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    @Test
    public void storesReadsAndRemovesValues() {
        PrefUtil util = new PrefUtil(RuntimeEnvironment.getApplication().getSharedPreferences("util", 0));
        util.putString("server", "vpn.example.org");
        util.putBoolean("auto", true);
        assertEquals("vpn.example.org", util.getString("server"));
        assertTrue(util.getBoolean("auto", false));
        // Reading a key with the other type is expected to give back the default. The string under
        // server, read as a boolean with default true, yields true, and the boolean under auto,
        // read as a string, yields null.
        assertTrue(util.getBoolean("server", true));
        assertNull(util.getString("auto"));

        // The value is stored under the pair of keys. Removing that same pair makes
        // getStringForKey return null.
        util.putStringForKey("app", "token", "t1");
        assertEquals("t1", util.getStringForKey("app", "token"));
        util.removeValueForKey("app", "token");
        assertNull(util.getStringForKey("app", "token"));
        util.removeValue("server");
        assertNull(util.getString("server"));
    }
}
