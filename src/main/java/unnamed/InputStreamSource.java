/*
 * Adapts a blocking InputStream to an okio Source. Each read copies from the stream straight into
 * the free room of the sink's tail segment, then updates the buffer's size by hand, and reports
 * end of stream as -1. The timeout is checked once before each read, not while the stream blocks.
 * Closing closes the stream.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.Okio;
import okio.Segment;
import okio.SegmentPool;
import okio.Source;
import okio.Timeout;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamSource implements Source, AutoCloseable {
    public final InputStream input;
    public final Timeout timeout;

    public InputStreamSource(InputStream input, Timeout timeout) {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.input.close();
    }

    @Override // okio.Source
    public long read(Buffer sink, long byteCount) {
        try {
            Intrinsics.checkNotNullParameter(sink, "sink");
            // A zero request returns before the timeout check and before any segment is taken.
            if (byteCount == 0) {
                return 0L;
            }
            if (byteCount < 0) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            try {
                this.timeout.throwIfReached();
                // Yields a tail segment with at least one free byte, appending a new segment when
                // the last one is full.
                Segment tail = sink.writableSegment$okio(1);
                byte[] data = tail.data;
                // The request is capped at the tail's free room. For example, a size of 8192 with
                // limit 8000 cuts a request of 1000 down to 192.
                int toRead = (int) Math.min(byteCount, Segment.SIZE - tail.limit);
                int bytesRead = this.input.read(data, tail.limit, toRead);
                if (bytesRead == -1) {
                    // A tail holding unread bytes is kept. An empty one, added just for this read,
                    // is unlinked and returned to the pool so the buffer ends with no empty
                    // segment.
                    if (tail.pos != tail.limit) {
                        return -1L;
                    }
                    sink.head = tail.pop();
                    SegmentPool.recycle(tail);
                    return -1L;
                }
                tail.limit += bytesRead;
                // The bytes went into the segment array directly, so the buffer's size must be
                // raised here.
                sink.setSize$okio(sink.size() + bytesRead);
                return bytesRead;
            } catch (AssertionError e) {
                // Only assertion errors that okio identifies as the Android getsockname failure
                // become IOException; all others are rethrown unchanged.
                if (Okio.isAndroidGetsocknameError(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // Every throwable, including the checked IOException, propagates as-is even though
            // read declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    @Override // okio.Source
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "source(" + this.input + ')';
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
