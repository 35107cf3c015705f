/*
 * A distinct CancellationException subtype with no members, which callers can throw or catch by
 * its type.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineCancellation extends CancellationException {}
