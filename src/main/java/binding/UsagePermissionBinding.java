/*
 * Holds the views of one dialog layout as typed fields, so callers reach them by name instead of
 * looking each one up by ID. An instance is made only by passing views that were already found to
 * the public constructor. getRoot hands back the top-level layout for the host to show.
 */
package binding;

import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_fragment_dialog_usage_permission, filled by UsagePermissionDialogFragmentMVVM.
 */
public final class UsagePermissionBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ButtonFont acceptButton;
    public final CustomTextView allowedLabel;
    public final LottieAnimationView switchAnimation;
    public final ConstraintLayout usageAnimationLayout;
    public final ImageView usageImage;

    /**
     * Each argument is stored as given, with no lookup or null check, so the caller must supply
     * every view from the same inflated layout.
     */
    public UsagePermissionBinding(ConstraintLayout rootView, ButtonFont acceptButton,
            CustomTextView allowedLabel, LottieAnimationView switchAnimation,
            ConstraintLayout usageAnimationLayout, ImageView usageImage) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.allowedLabel = allowedLabel;
        this.switchAnimation = switchAnimation;
        this.usageAnimationLayout = usageAnimationLayout;
        this.usageImage = usageImage;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
