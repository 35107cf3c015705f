package unnamed;

/**
 * Stand-in for the app's hidden-value codec behind VpnPrefs: the real transforms are not part of
 * this build, so each one hands its input back unchanged.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String deobfuscate(String value) {
        return value;
    }

    public static String normalize(String value) {
        return value;
    }

    public static String restore(String value) {
        return value;
    }

    public static String reveal(String value) {
        return value;
    }

    public static String unmask(String value) {
        return value;
    }

    public static String unpack(String value) {
        return value;
    }

    public static String unwrap(String value) {
        return value;
    }

    public static String deriveKey(String seed) {
        return seed;
    }
}
