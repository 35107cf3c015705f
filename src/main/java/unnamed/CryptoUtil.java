package unnamed;

/**
 * Stand-in for the app's hidden-value cipher behind VpnPrefs: it decrypts nothing and hands its
 * input back unchanged.
 */
public final class CryptoUtil {
    public static final String seed = StringDecoder.decode("", "");

    private CryptoUtil() {
    }

    public static String decrypt(String value, String key) {
        return value;
    }
}
