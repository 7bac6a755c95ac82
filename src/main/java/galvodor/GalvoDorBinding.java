/*
 * Holds the views of the consumption history screen. These are one bar chart for mobile and one
 * for wifi, their total labels, a period spinner, back and next arrows, a date range label, a
 * loading layout and a battery optimisation alert. Every view, the root included, is a public
 * final field set once by the constructor, and getRoot returns that same root field.
 */
package galvodor;

import android.widget.ImageView;
import android.widget.Spinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.github.mikephil.charting.charts.BarChart;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;

/**
 * Views of layout mvvm_fragment_consumption_history, filled by GalvoDorFragment (and by the
 * legacy GalvoDorData on the same layout).
 */
public final class GalvoDorBinding implements ViewBinding {
    /**
     * Public, unlike the private rootView of the bindings with bind, so callers may read root
     * directly or through getRoot.
     */
    public final ConstraintLayout root;
    public final CustomTextView batteryOptimisationAlert;
    public final BarChart chartMobile;
    public final BarChart chartWifi;
    public final Spinner elapsedDateSpinner;
    public final ImageView imgBackDate;
    public final ImageView imgNextDate;
    public final ConstraintLayout layLoading;
    public final CustomTextView txtDateRange;
    public final CustomTextView txtHistoryMobileData;
    public final CustomTextView txtHistoryWifiData;

    /**
     * The arguments follow the field order. Swapping the two charts, the two arrows or any two
     * CustomTextViews still compiles, since they share a type, but it wires the wrong view.
     */
    public GalvoDorBinding(ConstraintLayout root, CustomTextView batteryOptimisationAlert, BarChart chartMobile,
            BarChart chartWifi, Spinner elapsedDateSpinner, ImageView imgBackDate, ImageView imgNextDate,
            ConstraintLayout layLoading, CustomTextView txtDateRange, CustomTextView txtHistoryMobileData,
            CustomTextView txtHistoryWifiData) {
        this.root = root;
        this.batteryOptimisationAlert = batteryOptimisationAlert;
        this.chartMobile = chartMobile;
        this.chartWifi = chartWifi;
        this.elapsedDateSpinner = elapsedDateSpinner;
        this.imgBackDate = imgBackDate;
        this.imgNextDate = imgNextDate;
        this.layLoading = layLoading;
        this.txtDateRange = txtDateRange;
        this.txtHistoryMobileData = txtHistoryMobileData;
        this.txtHistoryWifiData = txtHistoryWifiData;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
