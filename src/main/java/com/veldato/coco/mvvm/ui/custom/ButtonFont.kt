/*
 * A button that takes its typeface from TypefaceCache according to the text style when it is not
 * shown in the layout editor. The constructor reads android:textStyle from the XML attributes and
 * loads the matching cached typeface. Each later two-argument setTypeface call drops the typeface
 * it is given and uses the cached one for the requested style.
 */
package com.veldato.coco.mvvm.ui.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.helpers.TypefaceCache

/**
 * A null context fails here with a NullPointerException.
 */
class ButtonFont(context: Context?, attrs: AttributeSet) : AppCompatButton(context!!, attrs) {
    init {
        if (!isInEditMode) {
            // Typeface.NORMAL is used when the layout does not set textStyle.
            var typefaceStyle = attrs.getAttributeUnsignedIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "textStyle",
                    Typeface.NORMAL
            )

            if (!isInEditMode) {
                typeface = TypefaceCache.loadTypeface(this.context, typefaceStyle)
            }
        }
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        // In the layout editor the given typeface passes through unchanged, so previews do not
        // depend on TypefaceCache.
        val newTypeface = if (!isInEditMode) {
            TypefaceCache.loadTypeface(context, style)
        } else tf

        super.setTypeface(newTypeface, style)
    }
}
