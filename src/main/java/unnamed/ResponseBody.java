/*
 * Abstract body that subclasses back with a type, length and source. charset() takes the charset
 * from the content type, falling back to UTF-8. readUtf8 reads the whole source in that charset
 * unless a byte-order mark selects another, and closes the source on success and on failure. The
 * companion wraps a source or a byte array in a BodyWrapper.
 */
package unnamed;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class ResponseBody implements Closeable {
    public static final Companion Companion = new Companion(null);

    public abstract long contentLength();

    public abstract MediaType contentType();

    public abstract BufferedSource source();

    public final Charset charset() {
        MediaType contentType = contentType();
        // The fallback covers a missing content type and a type with no charset. For example,
        // text/plain with no charset parameter gives UTF-8.
        Charset charsetUtf8 = contentType != null ? contentType.charset(Charsets.UTF_8) : null;
        return charsetUtf8 == null ? Charsets.UTF_8 : charsetUtf8;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() {
        Util.closeQuietly(source());
    }

    public final String readUtf8() throws IOException {
        BufferedSource source = source();
        String result;
        try {
            // A leading byte-order mark, if present, is consumed and its charset overrides the
            // declared one.
            Charset charsetReadBomCharset = Util.readBomAsCharset(source, charset());
            result = source.readString(charsetReadBomCharset);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                // The original exception is kept; a failure while closing is added to it as
                // suppressed.
                CloseableKt.closeFinally(source, e);
            }
        }
        CloseableKt.closeFinally(source, null);
        return result;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Kotlin default-argument bridge: when bit 0 of the mask is set, the caller omitted
         * mediaType and null is used.
         */
        public static ResponseBody fromBytes$default(Companion companion, byte[] bArr, MediaType mediaType, int i, Object obj) {
            if ((i & 1) != 0) {
                mediaType = null;
            }
            return companion.fromBytes(bArr, mediaType);
        }

        public final ResponseBody fromSource(BufferedSource bufferedSource, MediaType mediaType, long j) {
            Intrinsics.checkNotNullParameter(bufferedSource, "<this>");
            return new BodyWrapper(mediaType, j, bufferedSource);
        }

        public final ResponseBody fromBytes(byte[] bArr, MediaType mediaType) {
            Intrinsics.checkNotNullParameter(bArr, "<this>");
            // The length is the array length, so a 5-byte array gives contentLength 5.
            return fromSource(new Buffer().write(bArr), mediaType, bArr.length);
        }
    }
}
