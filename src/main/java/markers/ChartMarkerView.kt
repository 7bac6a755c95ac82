package markers

import android.content.Context
import com.github.mikephil.charting.components.MarkerView
import com.veldato.datausage.R

/**
 * The marker of the history charts, from layout chart_marker_view.
 */
class ChartMarkerView(context: Context?) : MarkerView(context, R.layout.chart_marker_view)
