package unnamed;

/**
 * Called before a notification channel is made. Channels need no setup beyond their creation,
 * which NotificationManager does, so both calls have nothing left to do.
 */
public final class ChannelCompat {
    private ChannelCompat() {
    }

    public static void init() {
    }

    public static void prepare() {
    }
}
