package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the bottom tabs' layouts (mvvm_fragment_tab_consumption and its siblings): the root and
 * the container that the tab's screen is put in. variant tells which tab's layout it holds.
 */
public final class TabContainerBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout containerLayout;
    public final int variant;

    public TabContainerBinding(ConstraintLayout rootView, ConstraintLayout containerLayout, int variant) {
        this.rootView = rootView;
        this.containerLayout = containerLayout;
        this.variant = variant;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
