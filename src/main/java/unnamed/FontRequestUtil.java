/*
 * Thin static layer over the androidx downloadable-font APIs. queryFontFamily runs
 * FontsContractCompat.fetchFonts and copies each returned font record into this class's own
 * FontInfo and FontFamilyResult subclasses. getTypeface turns such records into a Typeface through
 * TypefaceCompat. fetchFonts forwards an asynchronous request whose outcome reaches a
 * FontCallback. The nested types mirror the library values in public final fields and getters.
 */
package unnamed;

import android.content.pm.PackageManager;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Preconditions;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import java.io.IOException;

public abstract class FontRequestUtil {

    /**
     * Adapter that routes the library's two result callbacks to onSuccess and onFailure, so
     * subclasses implement only those two methods.
     */
    public abstract static class FontCallback extends FontsContractCompat.FontRequestCallback {
        public abstract void onSuccess(Typeface typeface);
        public abstract void onFailure(int reason);

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            onSuccess(typeface);
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            onFailure(reason);
        }
    }

    /**
     * Font record that keeps its own copies of the values it also hands to the library superclass;
     * the getters below read these fields, not the superclass.
     */
    public static class FontInfo extends FontsContractCompat.FontInfo {
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
        public final int resultCode;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            super(uri, ttcIndex, weight, italic, resultCode);
            // Preconditions.checkNotNull throws NullPointerException when uri is null; the other
            // values are stored without checks.
            this.uri = Preconditions.checkNotNull(uri);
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

    /**
     * Status plus font array. The array is stored by reference as passed in, so later changes to
     * it show through getFonts.
     */
    public static class FontFamilyResult extends FontsContractCompat.FontFamilyResult {
        public static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public final int statusCode;
        public final FontInfo[] fonts;

        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            super(statusCode, fonts);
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

    /**
     * Builds a Typeface from records that were already fetched, using style 0, which is
     * Typeface.NORMAL; the cancellation signal is passed straight to TypefaceCompat.
     */
    public static Typeface getTypeface(Context context, CancellationSignal cancellationSignal,
            FontInfo[] fonts) {
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, fonts, 0);
    }

    /**
     * Queries the fonts matching the given request.
     */
    public static FontFamilyResult queryFontFamily(Context context,
    CancellationSignal cancellationSignal, FontRequest request) throws IOException {
        try {
            // Blocking provider query. The loop below turns each library record into this class's
            // FontInfo, keeping the same order and length, so an empty result yields an empty
            // array.
            FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, cancellationSignal, request);
            FontsContractCompat.FontInfo[] found = result.getFonts();
            FontInfo[] fonts = new FontInfo[found.length];
            for (int i = 0; i < found.length; i++) {
                fonts[i] = FontInfo.create(found[i].getUri(), found[i].getTtcIndex(), found[i].getWeight(),
                        found[i].isItalic(), found[i].getResultCode());
            }
            return FontFamilyResult.create(result.getStatusCode(), fonts);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Passes every argument unchanged to FontsContractCompat.requestFont; cb receives the outcome
     * on callbackHandler's thread through the adapter methods above.
     */
    public static Typeface fetchFonts(Context context, FontRequest request, int style, boolean isBoldRequested,
    int weight, Handler callbackHandler, FontCallback cb) throws IOException {
        return FontsContractCompat.requestFont(context, request, style, isBoldRequested, weight, callbackHandler, cb);
    }
}
