/*
 * Version-dependent holder for content passed in through an input method. On API 25 (N_MR1) and
 * later, every call forwards to a platform InputContentInfo. On older releases a plain value
 * object answers the getters, while requestPermission does nothing and unwrap returns null. The
 * public wrapper picks the implementation once in its constructor and then delegates every method
 * to impl. wrap goes the other way, turning a platform object back into a wrapper, and works only
 * on API 25 or later.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper {
    /**
     * Fixed at construction; every public method of the wrapper delegates to it.
     */
    public final InputContentInfoImpl impl;

    public InputContentWrapper(Uri contentUri, ClipDescription description,
            Uri linkUri) {
        // The platform InputContentInfo exists only from N_MR1 on, so older releases get the
        // field-only implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.impl = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            this.impl = new InputContentInfoLegacy(contentUri, description, linkUri);
        }
    }

    public InputContentWrapper(InputContentInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Returns null for null input and, below API 25, for any input. A non-null argument that is
     * not an InputContentInfo fails with ClassCastException in the Api25 constructor.
     */
    public static InputContentWrapper wrap(Object inputContentInfo) {
        if (inputContentInfo == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) return new InputContentWrapper(new InputContentInfoApi25(inputContentInfo));
        return null;
    }

    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    public void requestPermission() {
        this.impl.requestPermission();
    }

    /**
     * Returns the platform object on API 25 and later, or null from the legacy implementation.
     */
    public Object unwrap() {
        return this.impl.unwrap();
    }

    /**
     * Strategy interface with one implementation per API range; unwrap exposes the underlying
     * platform object when there is one.
     */
    public interface InputContentInfoImpl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    public static final class InputContentInfoApi25 implements InputContentInfoImpl {
        public final InputContentInfo info;

        /**
         * Unchecked cast: the argument must already be an InputContentInfo.
         */
        public InputContentInfoApi25(Object inputContentInfo) {
            this.info = (InputContentInfo) inputContentInfo;
        }

        public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }

        @Override
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @Override
        public void requestPermission() {
            // Delegates to the platform call that asks for temporary read access to the content
            // URI.
            this.info.requestPermission();
        }

        @Override
        public Object unwrap() {
            return this.info;
        }
    }

    /**
     * Value object used below API 25; it stores the three values as given, with no null checks.
     */
    public static final class InputContentInfoLegacy implements InputContentInfoImpl {
        public final Uri contentUri;

        public final ClipDescription description;
        public final Uri linkUri;

        public InputContentInfoLegacy(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return this.contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return this.description;
        }

        @Override
        public Uri getLinkUri() {
            return this.linkUri;
        }

        /**
         * Does nothing, so callers can invoke it on any API level.
         */
        @Override
        public void requestPermission() {
        }

        @Override
        public Object unwrap() {
            return null;
        }
    }
}
