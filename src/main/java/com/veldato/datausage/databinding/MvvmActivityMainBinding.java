/*
 * Binds the main activity's drawer layout. bind looks up each required child by ID in a fixed
 * order and throws, naming the first one that is absent. inflate builds the view tree with no
 * parent and hands it to bind. The header child is bound in turn through MvvmMainHeaderBinding, so
 * its toolbar and title must be present as well. The DrawerLayout root is exposed twice, through
 * getRoot and through the drawerLayout field.
 */
package com.veldato.datausage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

/**
 * Views of layout mvvm_activity_main, in the shape of a generated view binding.
 */
public final class MvvmActivityMainBinding implements ViewBinding {
    private final DrawerLayout rootView;
    public final CustomTextView appVersionLabel;
    public final ImageView closeDrawerImage;
    public final DrawerLayout drawerLayout;
    /**
     * Binding of the included header, built by MvvmMainHeaderBinding.bind from the child view
     * whose ID is header.
     */
    public final MvvmMainHeaderBinding header;
    public final BottomNavigationView navView;
    public final RecyclerView navigationRecycler;

    private MvvmActivityMainBinding(DrawerLayout rootView, CustomTextView appVersionLabel,
            ImageView closeDrawerImage, DrawerLayout drawerLayout, MvvmMainHeaderBinding header,
            BottomNavigationView navView, RecyclerView navigationRecycler) {
        this.rootView = rootView;
        this.appVersionLabel = appVersionLabel;
        this.closeDrawerImage = closeDrawerImage;
        this.drawerLayout = drawerLayout;
        this.header = header;
        this.navView = navView;
        this.navigationRecycler = navigationRecycler;
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static MvvmActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attaching, the root's XML layout params are not resolved
        // against any parent, and the caller must still add getRoot to the window, for example
        // through setContentView.
        return bind(inflater.inflate(R.layout.mvvm_activity_main, null, false));
    }

    public static MvvmActivityMainBinding bind(View rootView) {
        // id always holds the ID being looked up, so when a break leaves the labelled block, the
        // error below names the view that was not found.
        int id = R.id.app_version_label;
        missingId: {
            CustomTextView appVersionLabel = ViewBindings.findChildViewById(rootView, id);
            if (appVersionLabel == null) break missingId;
            id = R.id.close_drawer_image;
            ImageView closeDrawerImage = ViewBindings.findChildViewById(rootView, id);
            if (closeDrawerImage == null) break missingId;
            // The root itself must be a DrawerLayout. Any other root type fails with
            // ClassCastException, not with the missing-view NullPointerException.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            id = R.id.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) break missingId;
            // If the header lacks its toolbar or title, this call throws from inside
            // MvvmMainHeaderBinding, and the message names that inner ID rather than header.
            MvvmMainHeaderBinding headerBinding = MvvmMainHeaderBinding.bind(header);
            id = R.id.nav_view;
            BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) break missingId;
            id = R.id.navigation_recycler;
            RecyclerView navigationRecycler = ViewBindings.findChildViewById(rootView, id);
            if (navigationRecycler == null) break missingId;
            return new MvvmActivityMainBinding((DrawerLayout) rootView, appVersionLabel, closeDrawerImage,
                    drawerLayout, headerBinding, navView, navigationRecycler);
        }
        // getResourceName turns the numeric ID into a package:type/entry name for the message. For
        // a missing navigation list, the name ends in id/navigation_recycler.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
