/*
 * A text view that picks a Montserrat asset font from the custom customFont attribute and
 * android:textStyle when it is created. A bold textStyle forces the bold font. Otherwise the
 * customFont name chooses the file, and the regular font is used when the name is unknown or
 * missing. Later two-argument setTypeface calls instead load from TypefaceCache by style.
 */
package com.veldato.coco.mvvm.ui.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.helpers.TypefaceCache
import com.veldato.datausage.R

class CustomTextView : AppCompatTextView {
    constructor(context: Context?, attrs: AttributeSet) : super(context!!, attrs) {
        if (!isInEditMode) {
            var typefaceStyle = attrs.getAttributeUnsignedIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)

            val a = context!!.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
            val typefaceName = a.getString(R.styleable.CustomTextView_customFont)
            var fontName = "Montserrat-Bold.ttf"
            // Any other value, or a missing customFont, maps to an empty name.
            val styleFontName = when (typefaceName) {
                "Regular" -> "Montserrat-Regular.ttf"
                "Bold" -> "Montserrat-Bold.ttf"
                "Light" -> "Montserrat-Light.ttf"
                "SemiBold" -> "Montserrat-SemiBold.ttf"
                else -> {
                    ""
                }
            }
            a.recycle()

            // A bold text style always uses the bold font
            if (typefaceStyle != Typeface.BOLD) {
                // For example, customFont "Light" with a normal style loads
                // fonts/Montserrat-Light.ttf.
                fontName = styleFontName
            }

            if (!isInEditMode) {
                val tf = Typeface.createFromAsset(this.context.assets, "fonts/Montserrat-Regular.ttf")
                // An empty name falls back to the regular font.
                if (fontName != "") {
                    typeface = Typeface.createFromAsset(this.context.assets, "fonts/$fontName")
                } else {
                    typeface = tf
                }
            }
        }
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        val newTypeface = if (!isInEditMode) {
            // Outside the layout editor the given typeface is dropped for the cached one of this
            // style.
            TypefaceCache.loadTypeface(context, style)
        } else tf

        super.setTypeface(newTypeface, style)
    }
}
