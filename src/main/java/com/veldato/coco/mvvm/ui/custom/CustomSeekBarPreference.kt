/*
 * A preference row that edits a float with a seek bar, using the minimum, maximum, step and
 * display format read from XML attributes in init. The float is mapped to an integer progress,
 * where progress = (value - min) / step. onSetInitialValue loads the stored float and
 * onBindViewHolder shows it on the bar and in the label. While the user drags, only the label
 * changes. The value is stored when the drag ends.
 */
package com.veldato.coco.mvvm.ui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.settings.AlertPreferences
import com.veldato.datausage.R

class CustomSeekBarPreference @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = R.attr.seekBarPreferenceStyle,
                                                        defStyleRes: Int = 0) : Preference(context, attrs, defStyleAttr, defStyleRes), SeekBar.OnSeekBarChangeListener {

    private var seekBar: SeekBar? = null
    private var seekBarValue: TextView? = null
    private val minValue: Float
    private val maxValue: Float
    private val stepValue: Float
    /**
     * Used as the fallback until onGetDefaultValue replaces it with the XML default.
     */
    private var defaultValue = AlertPreferences.customAlert
    private var currentValue = 0f
    private val valueFormat: String
    override fun onSetInitialValue(defaultValue: Any?) {
        // onGetDefaultValue returns null, so the XML default normally comes through the
        // defaultValue field rather than through this argument.
        currentValue = if (defaultValue is Float) defaultValue else this.defaultValue

        // Use the stored value when this preference is persisted
        currentValue = getPersistedFloat(currentValue)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code, as in onBindViewHolder, does not rewrite the label, because bind
        // writes the label itself.
        if (!fromUser) return

        // For example, with min 0 and step 0.1, progress 7 gives 0.7, which shows as "0.7 %" with
        // the default format.
        val newValue = progress * stepValue + minValue
        seekBarValue!!.text = String.format(valueFormat, newValue) + " %"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The value is saved, and kept for the next bind, only when the drag ends, not on every
     * progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        currentValue = seekBar!!.progress * stepValue + minValue
        persistFloat(currentValue)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The row itself takes no clicks, so only the seek bar responds to touch.
        holder.itemView.isClickable = false

        seekBar = holder.findViewById(R.id.seekbar) as SeekBar
        seekBarValue = holder.findViewById(R.id.seekbar_value) as TextView

        seekBar!!.setOnSeekBarChangeListener(this)
        // For example, min 0, max 1 and step 0.1 give 10 steps.
        seekBar!!.max = ((maxValue - minValue) / stepValue).toInt()
        // The result is truncated, so a stored 0.35 with step 0.1 shows as progress 3 and reads
        // back as 0.3 after the next drag.
        seekBar!!.progress = ((currentValue - minValue) / stepValue).toInt()
        seekBar!!.isEnabled = isEnabled

        seekBarValue!!.text = String.format(valueFormat, currentValue) + " %"
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        // Records the XML default so that onSetInitialValue can fall back to it.
        defaultValue = a.getFloat(index, AlertPreferences.customAlert)
        return null
    }


    init {
        layoutResource = R.layout.custom_seekbar_preference

        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBarPreference, defStyleAttr, defStyleRes)
        minValue = a.getFloat(R.styleable.CustomSeekBarPreference_seekBarMin, 0.0f)
        maxValue = a.getFloat(R.styleable.CustomSeekBarPreference_seekBarMax, 1.0f)
        stepValue = a.getFloat(R.styleable.CustomSeekBarPreference_seekBarStep, 0.1f)
        // When the attribute is missing, one decimal place is shown.
        valueFormat = a.getString(R.styleable.CustomSeekBarPreference_seekBarFormat) ?: "%.1f"
        a.recycle()
    }
}
