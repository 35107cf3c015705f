package unnamed;

/**
 * Stand-in for the app's hidden-value codec that masks server values in the log: it hands its
 * input back unchanged.
 */
public final class ValueCodec {
    private ValueCodec() {
    }

    public static String encode(String value) {
        return value;
    }
}
