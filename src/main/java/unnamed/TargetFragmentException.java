/*
 * A fragment strict-mode violation recording that a fragment's target fragment was read. Its
 * message includes the fragment's toString() text.
 */
package unnamed;

import androidx.fragment.app.strictmode.TargetFragmentUsageViolation;
import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends TargetFragmentUsageViolation {
    public TargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
