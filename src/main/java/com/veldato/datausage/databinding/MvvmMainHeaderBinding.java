/*
 * Binds the header's toolbar and title under a LinearLayout root. It offers only bind, because
 * MvvmActivityMainBinding reaches the header by passing its included view here. A missing toolbar
 * or title throws a NullPointerException naming the first absent ID, and the toolbar is checked
 * first.
 */
package com.veldato.datausage.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_main_header (the toolbar included in mvvm_activity_main), in the shape of a
 * generated view binding.
 */
public final class MvvmMainHeaderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar activityMainToolbar;
    public final CustomTextView mainTitle;

    private MvvmMainHeaderBinding(LinearLayout rootView, Toolbar activityMainToolbar,
            CustomTextView mainTitle) {
        this.rootView = rootView;
        this.activityMainToolbar = activityMainToolbar;
        this.mainTitle = mainTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MvvmMainHeaderBinding bind(View rootView) {
        // When both views are missing, only activity_main_toolbar is reported, because the title
        // is never looked up.
        int id = R.id.activity_main_toolbar;
        missingId: {
            Toolbar activityMainToolbar = ViewBindings.findChildViewById(rootView, id);
            if (activityMainToolbar == null) break missingId;
            id = R.id.main_title;
            CustomTextView mainTitle = ViewBindings.findChildViewById(rootView, id);
            if (mainTitle == null) break missingId;
            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new MvvmMainHeaderBinding((LinearLayout) rootView, activityMainToolbar, mainTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
