/*
 * Holds typed references to one dialog layout's root, two buttons, a guideline, four text views
 * and a separator, so code reaches them without lookups. It only stores the views it is given and
 * adds no behaviour.
 */
package binding;

import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_fragment_dialog_denied_data, filled by DeniedDataDialogFragmentMVVM.
 */
public final class DeniedDataBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ButtonFont allowButton;
    public final ButtonFont deniedButton;
    /**
     * A Guideline only positions other views and is never drawn itself.
     */
    public final Guideline guideline;
    public final CustomTextView policyLabel;
    public final CustomTextView termsLabel;
    public final CustomTextView descriptionNecessary;
    public final CustomTextView descriptionSummary;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    public final View separator;

    /**
     * All eight views and the root are stored exactly as passed, and none is checked for null.
     */
    public DeniedDataBinding(ConstraintLayout rootView, ButtonFont allowButton, ButtonFont deniedButton,
            Guideline guideline, CustomTextView policyLabel, CustomTextView termsLabel,
            CustomTextView descriptionNecessary, CustomTextView descriptionSummary, View separator) {
        this.rootView = rootView;
        this.allowButton = allowButton;
        this.deniedButton = deniedButton;
        this.guideline = guideline;
        this.policyLabel = policyLabel;
        this.termsLabel = termsLabel;
        this.descriptionNecessary = descriptionNecessary;
        this.descriptionSummary = descriptionSummary;
        this.separator = separator;
    }

    /**
     * Narrows ViewBinding's View return type to ConstraintLayout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
