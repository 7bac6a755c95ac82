/*
 * Holds typed references to a layout's root, its accept button and a second ConstraintLayout, so
 * callers reach them without lookups; each is stored as given, with no checks.
 */
package binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.veldato.coco.mvvm.ui.custom.ButtonFont;

/**
 * Views of layout mvvm_fragment_permissions_group, filled by PermissionsGroupFragmentMVVM.
 */
public final class PermissionsGroupBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ButtonFont acceptButton;
    public final ConstraintLayout notificationsContainer;

    public PermissionsGroupBinding(ConstraintLayout rootView, ButtonFont acceptButton,
            ConstraintLayout notificationsContainer) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.notificationsContainer = notificationsContainer;
    }

    /**
     * Returns the root typed as ConstraintLayout rather than View.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
