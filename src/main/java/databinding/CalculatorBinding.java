/*
 * Holds the views of the consumption calculator screen. It has only a public constructor, so the
 * caller must find each view and pass it in, and any null passed is stored as given. The screen
 * pairs from and until date inputs with their labels, and adds mobile and wifi buttons, an apps
 * list with its container and value label, a loading container, a no-data label and a summary
 * chart bound through ChartBinding.
 */
package databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import bindings.ChartBinding;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_fragment_consumption_calculator, looked up by ConsumptionCalculatorFragment;
 * circularChart holds the included summary circle (mvvm_consumption_calculator_chart).
 */
public final class CalculatorBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final CustomTextView appsLabel;
    public final LinearLayout appsListContainer;
    public final RecyclerView appsListRecycler;
    public final CustomTextView appsValueLabel;
    /**
     * Binding of the included chart, built separately and passed in whole.
     */
    public final ChartBinding circularChart;
    public final LinearLayout fromDateContainer;
    public final EditText fromDateInput;
    public final CustomTextView fromDateLabel;
    public final LinearLayout loadingContainer;
    /**
     * mobileButton and wifiButton are ImageViews, so they act as buttons only through click
     * listeners that the caller sets.
     */
    public final ImageView mobileButton;
    public final CustomTextView noDataLabel;
    public final LinearLayout untilDateContainer;
    public final EditText untilDateInput;
    public final CustomTextView untilDateLabel;
    public final ImageView wifiButton;

    /**
     * Many arguments share a type: four LinearLayouts, five CustomTextViews, two EditTexts and two
     * ImageViews. Swapping two of the same type still compiles but wires the wrong view, so the
     * order must follow the field order.
     */
    public CalculatorBinding(ConstraintLayout rootView, CustomTextView appsLabel,
            LinearLayout appsListContainer, RecyclerView appsListRecycler,
            CustomTextView appsValueLabel, ChartBinding circularChart,
            LinearLayout fromDateContainer, EditText fromDateInput, CustomTextView fromDateLabel,
            LinearLayout loadingContainer, ImageView mobileButton, CustomTextView noDataLabel,
            LinearLayout untilDateContainer, EditText untilDateInput,
            CustomTextView untilDateLabel, ImageView wifiButton) {
        this.rootView = rootView;
        this.appsLabel = appsLabel;
        this.appsListContainer = appsListContainer;
        this.appsListRecycler = appsListRecycler;
        this.appsValueLabel = appsValueLabel;
        this.circularChart = circularChart;
        this.fromDateContainer = fromDateContainer;
        this.fromDateInput = fromDateInput;
        this.fromDateLabel = fromDateLabel;
        this.loadingContainer = loadingContainer;
        this.mobileButton = mobileButton;
        this.noDataLabel = noDataLabel;
        this.untilDateContainer = untilDateContainer;
        this.untilDateInput = untilDateInput;
        this.untilDateLabel = untilDateLabel;
        this.wifiButton = wifiButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
