package unnamed;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment) {
        Preconditions.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
