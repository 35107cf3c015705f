package unnamed;

/**
 * Stand-in for the app's hidden-string decoder: the real decoding is not part of this build,
 * so every call hands its input back unchanged.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value, String key) {
        return value;
    }
}
