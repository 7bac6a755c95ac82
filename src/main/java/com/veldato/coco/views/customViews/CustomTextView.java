package com.veldato.coco.views.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.helpers.TypefaceCache;

import com.veldato.datausage.R;

/**
 * Text view using Montserrat fonts from assets, chosen by the custom font attribute or by
 * textStyle.
 */
public final class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        String fileName = "";
        if (!this.isInEditMode()) {

            //Creating Default Font Face
            Typeface fontReg = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");

            //Extracting custom font information from attributeSet
            String customFont;
            int style = attrs.getAttributeUnsignedIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // It is null when that attribute is not set.
            customFont = a.getString(R.styleable.CustomTextView_customFont);
            if (customFont != null){
                switch(customFont) {
                    case "Regular": {
                        fileName = "Montserrat-Regular.ttf";
                        break;
                    }
                    case "SemiBold": {
                        fileName = "Montserrat-SemiBold.ttf";
                        break;
                    }
                    case "Bold": {
                        fileName = "Montserrat-Bold.ttf";
                        break;
                    }
                    case "Light": {
                        fileName = "Montserrat-Light.ttf";
                        break;
                    }
                    default:
                        break;

                }
            }
            a.recycle();
            // A bold textStyle wins over any custom font that was named.
            if (style == Typeface.BOLD){
                fileName = "Montserrat-Bold.ttf";
            }
            //create new typeface based on info from attributeSet
            if (!this.isInEditMode()) {
            // An empty fileName means no known font was named, and the regular face is kept. For
            // example, a custom font of "Italic" falls back to Montserrat-Regular.
            fontReg = !fileName.equals("") ? Typeface.createFromAsset(
                    getContext().getAssets(),
                    "fonts/" + fileName
                ) : fontReg;
                setTypeface(fontReg);
            }
        }
    }

    /**
     * Later style changes swap the typeface for TypefaceCache's font for that style, replacing the
     * Montserrat face chosen in the constructor.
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
