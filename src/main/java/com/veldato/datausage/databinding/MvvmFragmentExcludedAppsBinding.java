/*
 * Binds the excluded-apps screen: an accept button, the apps list, a loading container and a
 * no-data label inside a FrameLayout root. inflate inflates against the parent without attaching,
 * adds the root to the parent only when asked, and then passes the root to bind. bind looks up
 * each view in order and, on the first one missing, throws a NullPointerException naming its
 * resource.
 */
package com.veldato.datausage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_fragment_excluded_apps, in the shape of a generated view binding.
 */
public final class MvvmFragmentExcludedAppsBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ButtonFont acceptButton;
    public final RecyclerView appsListRecycler;
    public final LinearLayout loadingContainer;
    public final CustomTextView noDataLabel;

    private MvvmFragmentExcludedAppsBinding(FrameLayout rootView, ButtonFont acceptButton,
            RecyclerView appsListRecycler, LinearLayout loadingContainer, CustomTextView noDataLabel) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.appsListRecycler = appsListRecycler;
        this.loadingContainer = loadingContainer;
        this.noDataLabel = noDataLabel;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MvvmFragmentExcludedAppsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with false lets the inflater build layout params that fit the
        // parent's type, while the adding is left to the next step. parent may be null only when
        // attachToParent is false, since addView on null would throw.
        View root = inflater.inflate(R.layout.mvvm_fragment_excluded_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing view throws with the root already attached to
        // the parent.
        return bind(root);
    }

    public static MvvmFragmentExcludedAppsBinding bind(View rootView) {
        // The lookup order decides which ID is reported when several views are missing: the first
        // absent one in this order is named.
        int id = R.id.accept_button;
        missingId: {
            ButtonFont acceptButton = ViewBindings.findChildViewById(rootView, id);
            if (acceptButton == null) break missingId;
            id = R.id.apps_list_recycler;
            RecyclerView appsListRecycler = ViewBindings.findChildViewById(rootView, id);
            if (appsListRecycler == null) break missingId;
            id = R.id.loading_container;
            LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) break missingId;
            id = R.id.no_data_label;
            CustomTextView noDataLabel = ViewBindings.findChildViewById(rootView, id);
            if (noDataLabel == null) break missingId;
            // If the root is not a FrameLayout, the cast throws ClassCastException.
            return new MvvmFragmentExcludedAppsBinding((FrameLayout) rootView, acceptButton,
                    appsListRecycler, loadingContainer, noDataLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
