/*
 * Holds a fixed media type, declared length and source, and returns each unchanged from its
 * accessor. Reading or closing the body therefore always works on the source passed to the
 * constructor.
 */
package unnamed;

import okhttp3.MediaType;
import okio.BufferedSource;

public final class BodyWrapper extends ResponseBody {
    public final long contentLength;
    public final MediaType contentType;
    public final BufferedSource source;

    public BodyWrapper(MediaType mediaType, long j, BufferedSource bufferedSource) {
        this.contentType = mediaType;
        // The length is stored as given and is never measured from the source.
        this.contentLength = j;
        this.source = bufferedSource;
    }

    @Override // unnamed.ResponseBody
    public long contentLength() {
        return this.contentLength;
    }

    @Override // unnamed.ResponseBody
    public MediaType contentType() {
        return this.contentType;
    }

    @Override // unnamed.ResponseBody
    public BufferedSource source() {
        return this.source;
    }
}
