/*
 * Binds one row of the excluded-apps list: a divider, the app icon, its name and a selection
 * checkbox under a LinearLayout root. inflate takes the parent so that layout params fit it, and
 * adds the row to the parent only when attachToParent is true. bind looks up the four views in
 * order and throws, naming the first one that is missing.
 */
package com.veldato.datausage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_row_excluded_app (one row of the excluded-apps list), in the shape of a
 * generated view binding.
 */
public final class MvvmRowExcludedAppBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Typed as a plain View, so any widget with the ID divider satisfies the lookup.
     */
    public final View divider;
    public final ImageView iconImage;
    public final CustomTextView nameLabel;
    public final CheckBox selectedCheckbox;

    private MvvmRowExcludedAppBinding(LinearLayout rootView, View divider, ImageView iconImage,
            CustomTextView nameLabel, CheckBox selectedCheckbox) {
        this.rootView = rootView;
        this.divider = divider;
        this.iconImage = iconImage;
        this.nameLabel = nameLabel;
        this.selectedCheckbox = selectedCheckbox;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MvvmRowExcludedAppBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.mvvm_row_excluded_app, parent, false);
        // With true, the row is added to the parent at once. A RecyclerView adds its rows itself,
        // so it needs false here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MvvmRowExcludedAppBinding bind(View rootView) {
        // id tracks the current lookup so that the error after the block names the view that
        // failed.
        int id = R.id.divider;
        missingId: {
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) break missingId;
            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) break missingId;
            id = R.id.name_label;
            CustomTextView nameLabel = ViewBindings.findChildViewById(rootView, id);
            if (nameLabel == null) break missingId;
            id = R.id.selected_checkbox;
            CheckBox selectedCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (selectedCheckbox == null) break missingId;
            return new MvvmRowExcludedAppBinding((LinearLayout) rootView, divider, iconImage,
                    nameLabel, selectedCheckbox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException naming its resource. If only the
        // checkbox is absent, the message ends in id/selected_checkbox.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
