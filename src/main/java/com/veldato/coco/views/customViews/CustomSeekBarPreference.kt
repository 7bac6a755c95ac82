/*
 * Shows a preference row with a seek bar and a label that displays the value followed by a percent
 * sign. The range and step come from styled attributes, which default to 0 to 1 in steps of 0.1.
 * The bar works in integer steps that map to values as progress * increment + minValue. The
 * fallback value is the "alert_custom" float in the package's default preferences file. Dragging
 * updates only the label; the value is persisted when a drag ends, and each bind rebuilds the bar
 * from currentValue.
 */
package com.veldato.coco.views.customViews

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.veldato.datausage.R

class CustomSeekBarPreference(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
) : Preference(context, attrs, defStyleAttr, defStyleRes), SeekBar.OnSeekBarChangeListener {

    /**
     * Both stay null until onBindViewHolder, which also attaches the listener, so the seek-bar
     * callbacks run only after they are set.
     */
    var seekBar: SeekBar? = null
    var valueText: TextView? = null
    var currentValue: Float = 0F
    var storedValue: Float = 0F
    val minValue: Float
    val maxValue: Float
    val increment: Float
    val valueFormat: String

    init {

        val prefs = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        // Used as the initial value when the XML gives no Float default.
        storedValue = prefs.getFloat("alert_custom", 0F)

        layoutResource = R.layout.custom_seekbar_preference

        val styled = context.obtainStyledAttributes(
            attrs, R.styleable.CustomSeekBarPreference, defStyleAttr, defStyleRes
        )

        minValue = styled.getFloat(R.styleable.CustomSeekBarPreference_seekBarMin, DEFAULT_MIN)
        maxValue = styled.getFloat(R.styleable.CustomSeekBarPreference_seekBarMax, DEFAULT_MAX)
        increment = styled.getFloat(R.styleable.CustomSeekBarPreference_seekBarStep, DEFAULT_INCREMENT)
        valueFormat = styled.getString(R.styleable.CustomSeekBarPreference_seekBarFormat) ?: DEFAULT_VALUE_FORMAT

        styled.recycle()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, R.attr.seekBarPreferenceStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : this(context, attrs, defStyleAttr, 0)

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        val prefs = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        // The XML default is read as a float with the stored alert_custom value as fallback, and
        // it is also kept in storedValue.
        return a.getFloat(index, prefs.getFloat("alert_custom", 0F)).also { storedValue = it }
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // getPersistedFloat returns the saved value if there is one, else the Float default, else
        // storedValue.
        currentValue = getPersistedFloat(if (defaultValue is Float) defaultValue else storedValue)
    }

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        // With the defaults, progress 3 gives 3 * 0.1 + 0 = 0.3, shown as "0.3 %". Programmatic
        // changes return early, so the label set in bind stays.
        val value = progress * increment + minValue
        valueText!!.text = String.format(valueFormat, value) + " %"
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    public override fun persistFloat(value: Float): Boolean = super.persistFloat(value)

    public override fun notifyChanged() = super.notifyChanged()

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // The value is persisted, and kept for the next bind, only when a drag ends, not on every
        // step.
        currentValue = bar!!.progress * increment + minValue
        persistFloat(currentValue)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The row itself takes no clicks, so touches go to the seek bar.
        holder.itemView.isClickable = false

        seekBar = holder.findViewById(R.id.seekbar) as SeekBar
        valueText = holder.findViewById(R.id.seekbar_value) as TextView

        seekBar!!.setOnSeekBarChangeListener(this)
        // toInt truncates, so a partial last step is dropped: min 0, max 1 and step 0.3 give 3.33,
        // which becomes 3, so the top value is 0.9.
        seekBar!!.max = ((maxValue - minValue) / increment).toInt()
        // Truncated the same way, so a value between steps sits on the lower step.
        seekBar!!.progress = ((currentValue - minValue) / increment).toInt()
        seekBar!!.isEnabled = isEnabled
        valueText!!.text = String.format(valueFormat, currentValue) + " %"
    }

    companion object {
        private const val DEFAULT_MIN = 0F
        private const val DEFAULT_MAX = 1F
        private const val DEFAULT_INCREMENT = 0.1F
        private const val DEFAULT_VALUE_FORMAT = "%.1f"
    }
}
