/*
 * Binds the consumption screen's layout to typed view fields. bind looks up each required child id
 * in a fixed order, then either builds the binding or throws with the resource name of the first
 * id it could not find. The nested ChartBinding is built from the view found under the chart id
 * and runs the same lookup over that subtree. Both classes only hold the references passed to
 * their private constructors, and getRoot hands back the view bind was given, so bind expects a
 * view whose children already exist.
 */
package app.consumption.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.veldato.circularchart.DecoView;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_fragment_consumption, filled by ConsumptionFragment; chart holds the
 * included usage arc (mvvm_consumption_chart).
 */
public final class ConsumptionBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout because bind casts the root to that type; getRoot returns it.
     */
    private final ConstraintLayout rootView;
    public final CustomTextView appsLabel;
    public final LinearLayout appsListContainer;
    public final RecyclerView appsRecycler;
    public final CustomTextView appsValueLabel;
    /**
     * A nested binding rather than a view, so the arc's inner views are reached through it, as in
     * chart.valueText.
     */
    public final ChartBinding chart;
    public final CustomTextView dataPlanLabel;
    public final LinearLayout loadingContainer;
    public final ImageView mobileButton;
    public final CustomTextView noDataLabel;
    public final ImageView profileButton;
    public final ImageView rechargeButton;
    /**
     * Typed as a plain View, so bind accepts any kind of view under the recharge_button_background
     * id.
     */
    public final View rechargeButtonBackground;
    public final ImageView wifiButton;

    /**
     * Private, so bind is the only way to get an instance, and only after every view has been
     * found.
     */
    private ConsumptionBinding(ConstraintLayout rootView, CustomTextView appsLabel,
            LinearLayout appsListContainer, RecyclerView appsRecycler, CustomTextView appsValueLabel,
            ChartBinding chart, CustomTextView dataPlanLabel, LinearLayout loadingContainer,
            ImageView mobileButton, CustomTextView noDataLabel, ImageView profileButton,
            ImageView rechargeButton, View rechargeButtonBackground, ImageView wifiButton) {
        this.rootView = rootView;
        this.appsLabel = appsLabel;
        this.appsListContainer = appsListContainer;
        this.appsRecycler = appsRecycler;
        this.appsValueLabel = appsValueLabel;
        this.chart = chart;
        this.dataPlanLabel = dataPlanLabel;
        this.loadingContainer = loadingContainer;
        this.mobileButton = mobileButton;
        this.noDataLabel = noDataLabel;
        this.profileButton = profileButton;
        this.rechargeButton = rechargeButton;
        this.rechargeButtonBackground = rechargeButtonBackground;
        this.wifiButton = wifiButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The labeled block works as a forward jump. Each failed lookup breaks out of it while id
     * still holds the id that was not found, and the code after the block throws. Lookups follow
     * field order, so when several views are absent the first one in this order is named; for
     * example, with both mobile_button and wifi_button missing, the message names mobile_button.
     */
    public static ConsumptionBinding bind(View rootView) {
        int id = R.id.apps_label;
        missingId: {
            CustomTextView appsLabel = ViewBindings.findChildViewById(rootView, id);
            if (appsLabel == null) break missingId;
            id = R.id.apps_list_container;
            LinearLayout appsListContainer = ViewBindings.findChildViewById(rootView, id);
            if (appsListContainer == null) break missingId;
            id = R.id.apps_recycler;
            RecyclerView appsRecycler = ViewBindings.findChildViewById(rootView, id);
            if (appsRecycler == null) break missingId;
            id = R.id.apps_value_label;
            CustomTextView appsValueLabel = ViewBindings.findChildViewById(rootView, id);
            if (appsValueLabel == null) break missingId;
            id = R.id.chart;
            // Looked up as a plain View because its children, not the view itself, are what the
            // chart binding needs.
            View chart = ViewBindings.findChildViewById(rootView, id);
            if (chart == null) break missingId;
            // Bound before the remaining lookups. A missing child of the chart makes
            // ChartBinding.bind throw with that child's id, so data_plan_label and the views after
            // it are not checked.
            ChartBinding chartBinding = ChartBinding.bind(chart);
            id = R.id.data_plan_label;
            CustomTextView dataPlanLabel = ViewBindings.findChildViewById(rootView, id);
            if (dataPlanLabel == null) break missingId;
            id = R.id.loading_container;
            LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) break missingId;
            id = R.id.mobile_button;
            ImageView mobileButton = ViewBindings.findChildViewById(rootView, id);
            if (mobileButton == null) break missingId;
            id = R.id.no_data_label;
            CustomTextView noDataLabel = ViewBindings.findChildViewById(rootView, id);
            if (noDataLabel == null) break missingId;
            id = R.id.profile_button;
            ImageView profileButton = ViewBindings.findChildViewById(rootView, id);
            if (profileButton == null) break missingId;
            id = R.id.recharge_button;
            ImageView rechargeButton = ViewBindings.findChildViewById(rootView, id);
            if (rechargeButton == null) break missingId;
            id = R.id.recharge_button_background;
            View rechargeButtonBackground = ViewBindings.findChildViewById(rootView, id);
            if (rechargeButtonBackground == null) break missingId;
            id = R.id.wifi_button;
            ImageView wifiButton = ViewBindings.findChildViewById(rootView, id);
            if (wifiButton == null) break missingId;
            // The root is cast only after all lookups have passed. A root of any other type fails
            // here with ClassCastException, not with the missing-view message.
            return new ConsumptionBinding((ConstraintLayout) rootView, appsLabel, appsListContainer,
                    appsRecycler, appsValueLabel, chartBinding, dataPlanLabel, loadingContainer,
                    mobileButton, noDataLabel, profileButton, rechargeButton,
                    rechargeButtonBackground, wifiButton);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view reaches the caller as an unchecked NullPointerException thrown from bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Views of layout mvvm_consumption_chart: the usage arc with its value, unit and total texts.
     */
    public static final class ChartBinding implements ViewBinding {
        /**
         * Kept as a plain View, so unlike the outer binding no cast is made and any root type is
         * accepted.
         */
        private final View rootView;
        public final ConstraintLayout container;
        public final DecoView decoView;
        public final CustomTextView labelText;
        public final CustomTextView unitText;
        public final CustomTextView valueText;

        /**
         * Private like the outer constructor; ChartBinding.bind is its only caller.
         */
        private ChartBinding(View rootView, ConstraintLayout container, DecoView decoView,
                CustomTextView labelText, CustomTextView unitText, CustomTextView valueText) {
            this.rootView = rootView;
            this.container = container;
            this.decoView = decoView;
            this.labelText = labelText;
            this.unitText = unitText;
            this.valueText = valueText;
        }

        @Override
        public View getRoot() {
            return rootView;
        }

        /**
         * Uses the same labeled-break pattern over the chart subtree, checking container,
         * deco_view, label_text, unit_text and value_text in that order.
         */
        public static ChartBinding bind(View rootView) {
            int id = R.id.container;
            missingId: {
                ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
                if (container == null) break missingId;
                id = R.id.deco_view;
                DecoView decoView = ViewBindings.findChildViewById(rootView, id);
                if (decoView == null) break missingId;
                id = R.id.label_text;
                CustomTextView labelText = ViewBindings.findChildViewById(rootView, id);
                if (labelText == null) break missingId;
                id = R.id.unit_text;
                CustomTextView unitText = ViewBindings.findChildViewById(rootView, id);
                if (unitText == null) break missingId;
                id = R.id.value_text;
                CustomTextView valueText = ViewBindings.findChildViewById(rootView, id);
                if (valueText == null) break missingId;
                // rootView is passed through unchanged and is what getRoot later returns.
                return new ChartBinding(rootView, container, decoView, labelText, unitText, valueText);
            }
            // Reached only after a break, with id naming the first chart child that was not found.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
    }
}
