package historydata;

import com.github.mikephil.charting.charts.BarChart;

import galvodor.GalvoDorBinding;

/**
 * The views of the GalvoDorData screen on show, set when its view is created.
 */
public final class ConsumptionHistoryState {
    public static GalvoDorBinding binding;
    public static BarChart mChartMobile;
    public static BarChart mChartwifi;

    private ConsumptionHistoryState() {
    }
}
