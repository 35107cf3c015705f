/*
 * Prepares key material for values kept in SharedPreferences under prefix-based keys. initialize
 * reuses the stored random salt. On a reset, or when no salt can be read, it deletes entries under
 * the prefix, writes a fresh salt and reads it back. From the salt and a password it derives a
 * 128-bit key with a SecretKeyFactory and keeps it with an IV. If no salt is available or
 * derivation throws, prefix and key are left null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretPreferences {
    public static final String DEFAULT_ALIAS = StringDecoder.decode("", "");
    public String algorithm;
    public IvParameterSpec ivSpec;
    public final SharedPreferences preferences;
    public String prefix = StringDecoder.decode("", "");
    public SecretKey secretKey;
    public byte[] salt = null;

    public SecretPreferences(SharedPreferences pref) {
        this.preferences = pref;
        // Construction never resets, so an existing salt is reused.
        initialize(false);
    }

    public final void generateAndStoreSalt() {
        byte[] rawKey = new byte[16];
        new SecureRandom().nextBytes(rawKey);
        SharedPreferences.Editor edit = this.preferences.edit();
        // Stored without line breaks; loadSalt decodes with DEFAULT, which also reads this form.
        edit.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(rawKey, Base64.NO_WRAP));
        // apply updates the in-memory preferences at once, so the loadSalt right after sees the
        // new salt before the disk write finishes.
        edit.apply();
    }

    public final byte[] loadSalt() {
        byte[] decoded = null;
        try {
            String string = this.preferences.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            if (string != null) {
                decoded = Base64.decode(string, Base64.DEFAULT);
            }
            return decoded;
        } catch (Exception e) {
            return decoded;
        }
    }

    public final String buildKeyPrefix(String alias) {
        // A null alias selects a format given only the prefix, so the text "null" is never
        // formatted into the key.
        if (alias != null) {
            return String.format(StringDecoder.decode("", ""), this.prefix, alias);
        }
        return String.format(StringDecoder.decode("", ""), this.prefix);
    }

    public final String buildKey(String category, String alias) {
        return String.format(StringDecoder.decode("", ""), this.prefix, category, alias);
    }

    public void initialize(boolean reset) {
        this.algorithm = StringDecoder.decode("", "");
        byte[] DEFAULT_AUTH_KEY = new byte[0];
        String password = StringDecoder.decode("", "");
        // Cleared first so a reset never keeps the previous salt.
        this.salt = null;
        if (!reset) {
            this.salt = loadSalt();
        }
        if (reset || this.salt == null) {
            // Clearing runs before the new salt is written, so the sweep cannot remove it.
            clearPrefixedKeys(null);
            generateAndStoreSalt();
            this.salt = loadSalt();
        }
        if (this.salt != null) {
            try {
                String algorithm = StringDecoder.decode("", "");
                SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
                // 16 iterations and a 128-bit output, from the password's characters and the
                // loaded salt.
                KeySpec keySpec = new PBEKeySpec(password.toCharArray(), this.salt, 16, 128);
                SecretKey tmp = factory.generateSecret(keySpec);
                // The derived bytes are rewrapped under the algorithm name set at the start of
                // this method, not the factory's name.
                this.secretKey = new SecretKeySpec(tmp.getEncoded(), this.algorithm);
                this.ivSpec = new IvParameterSpec(DEFAULT_AUTH_KEY);
                return;
            } catch (Exception exception) {
                StringDecoder.decode("", "");
            }
        }
        // Reached only when no salt exists after regeneration or derivation threw.
        this.prefix = null;
        this.secretKey = null;
    }

    public void clearPrefixedKeys(String alias) {
        SharedPreferences.Editor edit = this.preferences.edit();
        Map<String, ?> allEntries = this.preferences.getAll();
        Set<String> keys = allEntries.keySet();
        String searchedKey = buildKeyPrefix(alias);
        // Keys are read from the map returned by getAll, and every removal is gathered on one
        // editor and applied once.
        for (String key : keys) {
            if (key.startsWith(searchedKey)) {
                edit.remove(key);
            }
        }
        edit.apply();
    }

    public void removeKey(String category, String alias) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.remove(buildKey(category, alias));
        edit.apply();
    }
}
