/*
 * Shows the widget instructions screen: onCreateView inflates the layout, checks that each
 * required child view exists, builds the binding from them and sets up the toolbar. Back presses
 * from the system and from the toolbar both go through navigateBack, which pops the navigation
 * back stack. The binding lives from onCreateView until onDestroyView clears it, and getRootView
 * reads it only in that window.
 */
package com.veldato.coco.views.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;

import bindings.WidgetFragmentBinding;

import java.util.Objects;

import base.BaseFragment;

public final class WidgetFragment extends BaseFragment {
    /**
     * Null before onCreateView and after onDestroyView; getRootView dereferences it, so it must
     * only be called while the view exists.
     */
    public WidgetFragmentBinding binding;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the root inflated in onCreateView rather than inflating again; the arguments are
        // not used.
        return ((ConstraintLayout) binding.root);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_fragment, container, false);
        // id always holds the child currently being looked up, so when a lookup returns null the
        // exception below names that view.
        int id = R.id.instructions;
        // Lookups run in a fixed order and stop at the first missing view; if introduction is
        // absent, id is R.id.introduction and introduction_description and the later views are
        // never looked up.
        ConstraintLayout instructions = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.instructions);
        if (instructions != null) {
            id = R.id.instructions_description;
            CustomTextView instructionsDescription = (CustomTextView) ViewBindings.findChildViewById(view, R.id.instructions_description);
            if (instructionsDescription != null) {
                id = R.id.instructions_title;
                CustomTextView instructionsTitle = (CustomTextView) ViewBindings.findChildViewById(view, R.id.instructions_title);
                if (instructionsTitle != null) {
                    id = R.id.introduction;
                    ConstraintLayout introduction = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.introduction);
                    if (introduction != null) {
                        id = R.id.introduction_description;
                        CustomTextView introductionDescription = (CustomTextView) ViewBindings.findChildViewById(view, R.id.introduction_description);
                        if (introductionDescription != null) {
                            id = R.id.introduction_title;
                            CustomTextView introductionTitle = (CustomTextView) ViewBindings.findChildViewById(view, R.id.introduction_title);
                            if (introductionTitle != null) {
                                id = R.id.light_mode;
                                LinearLayout lightMode = (LinearLayout) ViewBindings.findChildViewById(view, R.id.light_mode);
                                if (lightMode != null) {
                                    id = R.id.several_models;
                                    ConstraintLayout severalModels = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.several_models);
                                    if (severalModels != null) {
                                        id = R.id.several_models_title;
                                        CustomTextView severalModelsTitle = (CustomTextView) ViewBindings.findChildViewById(view, R.id.several_models_title);
                                        if (severalModelsTitle != null) {
                                            // The root is cast to ConstraintLayout, and binding is
                                            // assigned before setupToolbar runs.
                                            binding = new WidgetFragmentBinding((ConstraintLayout) view, instructions,
                                                    instructionsDescription, instructionsTitle, introduction,
                                                    introductionDescription, introductionTitle, lightMode,
                                                    severalModels, severalModelsTitle);
                                            this.setupToolbar();
                                            return binding.root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nine lookups fails; getResourceName turns the id into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public int getTitleResId() {
        return R.string.profile_widget_title;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }

    @Override
    public void navigateBack() {
        NavController navController = NavHostFragment.findNavController(this);
        // Throws NullPointerException if no navigation graph has been set, before popBackStack is
        // attempted.
        Objects.requireNonNull(navController.getGraph());
        navController.popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed; enabled from the start, it
        // replaces the default back handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WidgetFragment.this.navigateBack();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding releases the view hierarchy, since the fragment can outlive its
        // view.
        binding = null;
    }
}
