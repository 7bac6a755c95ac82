/*
 * Holds the views of one app row in the consumption lists, passed in whole through the public
 * constructor: consumption, name and package labels, an icon, an excluded label and a divider,
 * under a ConstraintLayout root.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_row_consumption_app (one app of the consumption lists), filled by
 * ConsumptionAppAdapter.
 */
public final class MvvmRowConsumptionAppBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final CustomTextView consumptionLabel;
    public final View divider;
    public final ImageView iconImage;
    public final CustomTextView isExcludedLabel;
    public final CustomTextView nameLabel;
    public final CustomTextView packageLabel;

    /**
     * No lookup or null check happens here; each argument is stored exactly as given.
     */
    public MvvmRowConsumptionAppBinding(ConstraintLayout rootView, CustomTextView consumptionLabel,
            View divider, ImageView iconImage, CustomTextView isExcludedLabel,
            CustomTextView nameLabel, CustomTextView packageLabel) {
        this.rootView = rootView;
        this.consumptionLabel = consumptionLabel;
        this.divider = divider;
        this.iconImage = iconImage;
        this.isExcludedLabel = isExcludedLabel;
        this.nameLabel = nameLabel;
        this.packageLabel = packageLabel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
