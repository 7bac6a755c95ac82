package historydata;

import com.github.mikephil.charting.charts.BarChart;

/**
 * What a usage-history screen shows: the loading overlay, the date range, the two charts and
 * the two totals.
 */
public interface ConsumptionHistoryView {
    void showLoading();

    void hideLoading();

    void setDateRange(String value);

    BarChart getWifiChart();

    BarChart getMobileChart();

    void setWifiData(String data);

    void setMobileData(String data);
}
