/*
 * Holds typed references to one layout's root, its allow and deny buttons and its policy and terms
 * labels, so callers reach these views without lookups; it adds no behaviour of its own.
 */
package binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_fragment_data_notice, filled by DataNoticeFragmentMVVM.
 */
public final class DataNoticeBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ButtonFont allowButton;
    public final ButtonFont deniedButton;
    public final CustomTextView policyLabel;
    public final CustomTextView termsLabel;

    /**
     * Each reference is stored exactly as passed, and none is checked for null.
     */
    public DataNoticeBinding(ConstraintLayout rootView, ButtonFont allowButton, ButtonFont deniedButton,
            CustomTextView policyLabel, CustomTextView termsLabel) {
        this.rootView = rootView;
        this.allowButton = allowButton;
        this.deniedButton = deniedButton;
        this.policyLabel = policyLabel;
        this.termsLabel = termsLabel;
    }

    /**
     * Narrows ViewBinding's View return type to ConstraintLayout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
