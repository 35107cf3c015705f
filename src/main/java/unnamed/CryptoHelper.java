package unnamed;

/**
 * Stand-in for the app's hidden-url codec used by the fetchers: it hands its input back unchanged.
 */
public final class CryptoHelper {
    private CryptoHelper() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String transform(String value) {
        return value;
    }
}
