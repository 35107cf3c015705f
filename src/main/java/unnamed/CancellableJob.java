package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends dc {
    abstract CancellationException getCancellationException();
}
