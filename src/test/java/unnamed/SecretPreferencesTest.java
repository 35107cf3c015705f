/*
 * Checks, on Robolectric's shared preferences, that SecretPreferences creates a 16-byte salt, that
 * a second instance over the same store gets the same bytes, and that after removeKey a new
 * instance gets a different salt.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecretPreferencesTest {
    @Test
    public void theSaltIsKeptUntilItsKeyIsRemoved() {
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("secret", 0);
        SecretPreferences first = new SecretPreferences(store);
        assertEquals(16, first.salt.length);
        // A separate instance must read back the salt the first one left in the store rather than
        // produce its own.
        assertArrayEquals(first.salt, new SecretPreferences(store).salt);

        // Both arguments come from StringDecoder, and the salt comparison below only passes once
        // the stored entry is gone.
        first.removeKey(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        assertFalse(Arrays.equals(first.salt, new SecretPreferences(store).salt));
    }
}
