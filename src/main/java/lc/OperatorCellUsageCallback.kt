/*
 * Parses a REST reply on the calling thread, then switches to the activity's UI thread to swap the
 * comparator's loading, empty and data views and to install a new adapter. The adapter shows each
 * operator on a two-line row, with its ratio below the name through a percent string.
 */
package lc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amplifyframework.api.rest.RestResponse
import com.amplifyframework.core.Consumer
import com.veldato.coco.views.comparator.OperatorComparator
import com.veldato.datausage.R
import org.json.JSONObject

/**
 * Shows the region's cell usage ratios, a JSON object of operator name to ratio, as the
 * comparator's list; an empty reply shows the no-data label.
 */
class OperatorCellUsageCallback(private val fragment: OperatorComparator) : Consumer<RestResponse> {

    override fun accept(value: RestResponse) {
        // A reply that is not a JSON object throws JSONException here, before any view is touched;
        // getDouble on the next line also throws for a value that cannot be read as a number.
        val ratios = JSONObject(value.data.asString())
        // Rows follow the order that keys() yields, so {"A":0.4,"B":0.6} gives the rows (A, 0.4)
        // and (B, 0.6).
        val rows = ratios.keys().asSequence().map { it to ratios.getDouble(it) }.toList()
        fragment.requireActivity().runOnUiThread {
            fragment.llLoading.visibility = View.GONE
            // The two visibilities are set from the same test, so exactly one of tvNoData and
            // rlData is visible afterwards.
            fragment.tvNoData.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            fragment.rlData.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
            fragment.rvDetails.adapter = RatioAdapter(rows)
        }
    }

    private class RatioAdapter(private val rows: List<Pair<String, Double>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (operator, ratio) = rows[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = operator
            // The ratio goes in as its plain Double text and is not scaled, so 0.4 is shown as
            // "0.4" inside the string.
            holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                holder.itemView.context.getString(R.string.main_activity_percent, ratio.toString())
        }
    }
}
