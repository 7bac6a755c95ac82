/*
 * Binds the calculator chart layout to typed view fields. bind looks up each required child of an
 * inflated root by ID and, once all are found, passes them to the private constructor. The lookups
 * run in a fixed order, and the first one that returns null stops the search; that ID's resource
 * name goes into the exception message. getRoot returns the view that bind was given, so the
 * binding wraps the layout rather than creating it.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.veldato.circularchart.DecoView;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_consumption_calculator_chart (the calculator's summary circle: total, days,
 * and the calculate button with its refresh icon).
 */
public final class ChartBinding implements ViewBinding {
    private final View rootView;
    public final CustomTextView calculateButton;
    public final DecoView dynamicArcView;
    public final CustomTextView primaryCircleSubtitleLabel;
    public final CustomTextView primaryCircleTitleLabel;
    public final CustomTextView primaryCircleValueLabel;
    public final ImageView refreshIcon;
    public final View secondaryCircle;

    /**
     * Private, so bind is the only way to get an instance, and every field is non-null once
     * constructed.
     */
    private ChartBinding(View rootView, CustomTextView calculateButton, DecoView dynamicArcView,
            CustomTextView primaryCircleSubtitleLabel, CustomTextView primaryCircleTitleLabel,
            CustomTextView primaryCircleValueLabel, ImageView refreshIcon, View secondaryCircle) {
        this.rootView = rootView;
        this.calculateButton = calculateButton;
        this.dynamicArcView = dynamicArcView;
        this.primaryCircleSubtitleLabel = primaryCircleSubtitleLabel;
        this.primaryCircleTitleLabel = primaryCircleTitleLabel;
        this.primaryCircleValueLabel = primaryCircleValueLabel;
        this.refreshIcon = refreshIcon;
        this.secondaryCircle = secondaryCircle;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Walks the seven child IDs in order and reuses id to remember which lookup is running, so a
     * break out of the labelled block leaves id at the one that failed.
     */
    public static ChartBinding bind(View rootView) {
        int id = R.id.calculate_button;
        missingId: {
            CustomTextView calculateButton = ViewBindings.findChildViewById(rootView, id);
            if (calculateButton == null) break missingId;
            id = R.id.dynamic_arc_view;
            DecoView dynamicArcView = ViewBindings.findChildViewById(rootView, id);
            if (dynamicArcView == null) break missingId;
            id = R.id.primary_circle_subtitle_label;
            CustomTextView primaryCircleSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (primaryCircleSubtitleLabel == null) break missingId;
            id = R.id.primary_circle_title_label;
            CustomTextView primaryCircleTitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (primaryCircleTitleLabel == null) break missingId;
            id = R.id.primary_circle_value_label;
            CustomTextView primaryCircleValueLabel = ViewBindings.findChildViewById(rootView, id);
            if (primaryCircleValueLabel == null) break missingId;
            id = R.id.refresh_icon;
            ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
            if (refreshIcon == null) break missingId;
            id = R.id.secondary_circle;
            View secondaryCircle = ViewBindings.findChildViewById(rootView, id);
            if (secondaryCircle == null) break missingId;
            // Reached only when all seven lookups succeeded.
            return new ChartBinding(rootView, calculateButton, dynamicArcView,
                    primaryCircleSubtitleLabel, primaryCircleTitleLabel, primaryCircleValueLabel,
                    refreshIcon, secondaryCircle);
        }
        // For example, if refresh_icon is absent, the block breaks with id set to
        // R.id.refresh_icon and the message names that resource; getResourceName itself throws if
        // the ID has no name in the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
