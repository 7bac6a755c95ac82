package com.veldato.coco.views.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.f_2;

import fonts.FontManager;

/**
 * Button whose typeface comes from FontManager by text style, except in the layout editor, where
 * the default is kept.
 */
public final class ButtonFont extends f_2 {
    public ButtonFont(Context context, AttributeSet attrs) {
        super(context,attrs);
        if (!isInEditMode()) {

            //extract the font style from the attribute set
            int style =
                    attrs.getAttributeUnsignedIntValue("http://schemas.android.com/apk/res/android","textStyle" , 0);
            if (!isInEditMode()) {
                FontManager fm = FontManager.INSTANCE;
                Context ctx = getContext();
                Typeface tf = FontManager.getTypeface(ctx, style);
                this.setTypeface(tf);
            }
        }
    }

    /**
     * Any typeface passed in is replaced, so only style chooses the font.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (!this.isInEditMode()) {
            FontManager fm = FontManager.INSTANCE;
            Context ctx = this.getContext();
            tf = FontManager.getTypeface(ctx, style);
        }

        super.setTypeface(tf, style);
    }
}
