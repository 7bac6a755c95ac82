/*
 * Builds the feedback screen from the feedback layout and binds its accept and negative buttons.
 * Accept gets a shared listener instance, and negative gets a dispatcher built with this fragment.
 * The title comes from the feedback menu-option string and is always shown.
 */
package com.veldato.coco.mvvm.ui.screens.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.datausage.R;

import listeners.FeedbackAcceptListener;
import textinput.ClickDispatcher;

public final class RatingFragmentMVVM extends BaseFragment {

  public ButtonFont acceptButton;
  public ButtonFont negativeButton;

  public final static int DEFAULT_VALUE = 0;

  /**
   * {@inheritDoc}
   */
  @Override
  public View createView(
    final  LayoutInflater inflater, final ViewGroup container,
    final Bundle saveInstanceState
  ) {
    // attachToRoot is false, so the view is not added to container here; the root is returned to
    // the caller instead.
    final View root = inflater.inflate(
      R.layout.feedback_app, container, false
    );

    acceptButton = root.findViewById(R.id.btnAccept);
    negativeButton = root.findViewById(R.id.btnNegative);

    acceptButton.setOnClickListener(FeedbackAcceptListener.INSTANCE);

    negativeButton.setOnClickListener(
      new ClickDispatcher(7, this)
    );

    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getTitleRes() {
    return R.string.menu_option_feedback;
  }

  @Override
  public boolean isTitleVisible() {
    return true;
  }
}
