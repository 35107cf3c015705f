/*
 * Builds a CancellationException with the given message and attaches the given throwable as its
 * cause, ready for the caller to throw.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CancellationUtils {
    public static final CancellationException createCancellation(String str, Throwable th) {
        CancellationException cancellationException = new CancellationException(str);
        cancellationException.initCause(th);
        return cancellationException;
    }
}
