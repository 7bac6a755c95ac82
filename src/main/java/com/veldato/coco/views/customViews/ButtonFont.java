package com.veldato.coco.views.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.helpers.TypefaceCache;

/**
 * Button whose typeface comes from TypefaceCache by text style, except in the layout editor, where
 * the default is kept.
 */
public final class ButtonFont extends AppCompatButton {
    public ButtonFont(Context context, AttributeSet attrs) {
        super(context,attrs);
        if (!isInEditMode()) {

            //extract the font style from the attribute set
            int style =
                    attrs.getAttributeUnsignedIntValue("http://schemas.android.com/apk/res/android","textStyle" , Typeface.NORMAL);
            if (!isInEditMode()) {
                Context ctx = getContext();
                Typeface tf = TypefaceCache.INSTANCE.loadTypeface(ctx, style);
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
            Context ctx = this.getContext();
            tf = TypefaceCache.INSTANCE.loadTypeface(ctx, style);
        }

        super.setTypeface(tf, style);
    }
}
