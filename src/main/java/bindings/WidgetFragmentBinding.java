/*
 * Groups the views of the help screen into public final fields, so fragment code reads them by
 * name. This class does not implement ViewBinding and has no bind method. Whoever constructs it
 * must find each view in the inflated layout and pass it in, and the fields keep those references
 * for the object's lifetime.
 */
package bindings;

import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/** The views of widget_fragment, the widgets' help screen. */
public final class WidgetFragmentBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout instructions;
    public final CustomTextView instructionsDescription;
    public final CustomTextView instructionsTitle;
    public final ConstraintLayout introduction;
    public final CustomTextView introductionDescription;
    public final CustomTextView introductionTitle;
    public final LinearLayout lightMode;
    public final ConstraintLayout severalModels;
    public final CustomTextView severalModelsTitle;

    /**
     * Stores each argument as given; nothing here rejects null, so a missing view shows up only
     * when its field is used.
     */
    public WidgetFragmentBinding(ConstraintLayout root, ConstraintLayout instructions,
            CustomTextView instructionsDescription, CustomTextView instructionsTitle,
            ConstraintLayout introduction, CustomTextView introductionDescription,
            CustomTextView introductionTitle, LinearLayout lightMode, ConstraintLayout severalModels,
            CustomTextView severalModelsTitle) {
        this.root = root;
        this.instructions = instructions;
        this.instructionsDescription = instructionsDescription;
        this.instructionsTitle = instructionsTitle;
        this.introduction = introduction;
        this.introductionDescription = introductionDescription;
        this.introductionTitle = introductionTitle;
        this.lightMode = lightMode;
        this.severalModels = severalModels;
        this.severalModelsTitle = severalModelsTitle;
    }
}
