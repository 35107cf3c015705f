package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import java.io.IOException;

public abstract class FontRequestUtil {

    public abstract static class FontCallback {
        public abstract void onSuccess(Typeface typeface);
        public abstract void onFailure(int reason);
    }

    public static class FontInfo {
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
        public final int resultCode;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            this.uri = (Uri) mh.f(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        public static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic,
        int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() { return resultCode; }
        public int getTtcIndex() { return ttcIndex; }
        public Uri getUri() { return uri; }
        public int getWeight() { return weight; }
        public boolean isItalic() { return italic; }
    }

    public static class FontFamilyResult {
        public static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public final int statusCode;
        public final FontInfo[] fonts;

        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        public FontInfo[] getFonts() {
            return fonts;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public static Typeface getTypeface(Context context, CancellationSignal cancellationSignal,
            FontInfo[] fonts) {
        return Pn.b(context, cancellationSignal, fonts, 0);
    }

    /**
     * Queries the fonts matching the given request.
     */
    public static FontFamilyResult queryFontFamily(Context context,
    CancellationSignal cancellationSignal, u9 request) throws IOException {
        return q9.e(context, request, cancellationSignal);
    }

    public static Typeface fetchFonts(Context context, u9 request, int style, boolean isBoldRequested,
    int weight, Handler callbackHandler, FontCallback cb) throws IOException {
        k3 deprecatedCallback = new k3(cb, callbackHandler);
        return isBoldRequested ? w9.e(context, request, deprecatedCallback, style, weight)
                : w9.d(context, request, style, null, deprecatedCallback);
    }
}
