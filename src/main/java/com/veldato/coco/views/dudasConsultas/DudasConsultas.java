package com.veldato.coco.views.dudasConsultas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import base.BaseFragment;

import com.veldato.coco.mvvm.ui.custom.ButtonFont;
import com.veldato.datausage.R;

/**
 * Screen with a free-text input and a send button. The click handler is built with this fragment.
 */
public final class DudasConsultas extends BaseFragment {

  public EditText suggestionsInput;
  public ButtonFont sendButton;

  public final static int DEFAULT_VALUE = 0;

  /**
   * {@inheritDoc}
   */
  @Override
  public View createView(
    final  LayoutInflater inflater, final ViewGroup container,
    final Bundle args
  ) {
    // The view is not attached to container here; the caller attaches the returned root.
    final View root = inflater.inflate(
      R.layout.dudas_consultas, container,
      false
    );

    sendButton = root.findViewById(R.id.btnEnviar);

    suggestionsInput = root.findViewById(R.id.etSugerencias);

    // Both fields are assigned before the listener is attached, so they are already set when any
    // click arrives.
    // Send hands the question to the user's mail app.
    sendButton.setOnClickListener(
      v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_option_doubts))
        .putExtra(Intent.EXTRA_TEXT, suggestionsInput.getText().toString()), null))
    );

    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getTitleRes() {
    return R.string.menu_option_doubts;
  }

  @Override
  public boolean isTitleVisible() {
    return true;
  }
}
