/*
 * Shows the about layout as the terms screen and adjusts the host activity's chrome around it. It
 * finds two menu containers and a back arrow in the activity, not in this fragment's view. It then
 * shows the constraint-based container and hides the linear one. The arrow is wired to run the
 * activity's back handling.
 */
package com.veldato.coco.views.dudasConsultas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.veldato.datausage.R;

/**
 * Fragment to show the terms and conditions
 */
public final class TermsConditionsFragment extends Fragment {

  /** Image view reference to back arrow. */
  public ImageView backArrow;

  /** New menu container based on ConstraintLayout. */
  public ConstraintLayout menuContainer;

  /** Default menu container based on LinearLayout. */
  public LinearLayout menuContainerDefault;
  public final static int DEFAULT_VALUE = 0;

  @Override
  public View onCreateView(
    final LayoutInflater inflater, final ViewGroup container, final Bundle args
  ) {
    final View root = inflater.inflate(R.layout.about, container, false);

    // These lookups search the activity's view hierarchy rather than root, because the containers
    // and arrow belong to the host screen.
    menuContainer = requireActivity().findViewById(
      R.id.main_activity_content_id_b
    );
    menuContainerDefault = requireActivity().findViewById(
      R.id.main_activity_content_id
    );
    backArrow = requireActivity().findViewById(R.id.imgBackArrow);

    try {
      menuContainer.setVisibility(View.VISIBLE);
      // INVISIBLE hides the default container but keeps its space in the layout.
      menuContainerDefault.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
    }

    final View view = getView();

    if (view != null)
      view.findViewById(R.id.imgBackArrow);

    backArrow.setOnClickListener(
      v -> requireActivity().onBackPressed()
    );

    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }
}
