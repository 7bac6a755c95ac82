package com.veldato.coco.views.excludedApps;

import activity.BaseActivity;

import adapter.ExcludedAppsAdapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldato.coco.views.customViews.ButtonFont;
import com.veldato.coco.views.customViews.CustomTextView;
import com.veldato.datausage.R;
import com.ixvoza.netperformx.data.TopApp;

import contract.ExcludedAppsPresenter;
import contract.ExcludedAppsView;

import databinding.ActivityExcludedAppsBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import lists.ListUtils;

import model.CheckedApp;
import model.ExcludedAppsViewModel;

import presenter.ExcludedAppsPresenterImpl;
import presenter.ExcludedAppsUiRunnable;
import presenter.PackageNameFilter;

import util.ViewUtils;

/**
 * Lists apps the user can mark as excluded. It serves as the view side of the presenter and as the
 * adapter's check listener.
 */
public final class ExcludedAppsActivity extends BaseActivity
  implements ExcludedAppsAdapter.Listener, ExcludedAppsView
{

  /** Excluded apps dto objects list. */
  public List<TopApp> excludedApps;

  /** Checked apps dto list. */
  public List<CheckedApp> checkedApps;

  /** Adapter to manage the rv_app_list recycler view. */
  public ExcludedAppsAdapter excludeAppAdapter;

  public LinearLayout menuContainer;

  public LinearLayout menuContainerDefault;

  public ActivityExcludedAppsBinding binding;
  public ExcludedAppsPresenter presenter;

  public final static int DEFAULT_VALUE = 0;

  @Override
  public void onAppsLoaded(List<TopApp> appInfoDTOS, List<CheckedApp> checkedAppDTOS) {

    final Collection<TopApp> verifyAppsEmpty;

    // The list is refilled in place, not replaced, because the adapter was built around this same
    // list instance.
    excludedApps.clear();
    excludedApps.addAll(appInfoDTOS);

    checkedApps.clear();

    // Unlike excludedApps, this field is replaced. Anyone still holding the previous list sees it
    // emptied.
    checkedApps = ListUtils.toMutableList(
      checkedAppDTOS
    );

    verifyAppsEmpty = excludedApps;

    final Runnable runnable;

    // Visibility is switched here on the calling thread. The remaining UI work is posted through
    // runOnUiThread.
    if(!verifyAppsEmpty.isEmpty()){
      binding.tvNoData.setVisibility(View.GONE);
      binding.rvAppList.setVisibility(View.VISIBLE);

      // 0 marks the non-empty case and 1 the empty case; ExcludedAppsUiRunnable acts on that
      // value.
      runnable = new ExcludedAppsUiRunnable(this, 0);
    }
    else{
      runnable = new ExcludedAppsUiRunnable(this, 1);
    }

    runOnUiThread(runnable);
  }

  @Override
  public void onAppChecked(String packageName, boolean statusCode) {
    // Unchecking removes every entry with this package name. Checking appends without a duplicate
    // check, so checking twice adds two entries.
    if(!statusCode){
      checkedApps.removeIf(new PackageNameFilter(packageName));
    } else {
      CheckedApp checkedAppDTO;
      // The id is size + 1: with 3 entries the new id is 4. After a removal, ids can repeat: from
      // ids 1, 2, 3, removing 2 and then adding gives 3 again.
      int id = checkedApps.size();
      // statusCode is always true in this branch, so the last argument is always 1.
      checkedAppDTO = new CheckedApp(++id, packageName,
          0L, statusCode ? 1 : 0);

      checkedApps.add(checkedAppDTO);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Window window = this.getWindow();

    // The status bar color set below only takes effect with translucency cleared and system bar
    // backgrounds drawn by the window.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    window.setStatusBarColor((ContextCompat.getColor(window.getContext(),R.color.color_fondo_main)));
    window.setNavigationBarColor((ContextCompat.getColor(window.getContext(), R.color.color_fondo_main)));

    final Resources.Theme theme = getTheme();

    // The style is applied before inflating so the inflated views pick it up; true overrides
    // values already in the theme.
    theme.applyStyle(R.style.AppThemePreferences, true);

    final View root = getLayoutInflater().inflate(
      R.layout.activity_excluded_apps, null, false
    );

    // Each required child view is looked up in turn; the first missing one is reported.
    ActivityExcludedAppsBinding bound = null;
    int missingId = R.id.btnAcceptExcludedApps;
    final ButtonFont btnAccept = (ButtonFont) ViewUtils.findChildViewById(root, R.id.btnAcceptExcludedApps);
    if (btnAccept != null) {
      missingId = R.id.constraintLayout8;
      final ConstraintLayout constraintLayout8 = (ConstraintLayout) ViewUtils.findChildViewById(root, R.id.constraintLayout8);
      if (constraintLayout8 != null) {
        missingId = R.id.guideline12;
        final Guideline guideline12 = (Guideline) ViewUtils.findChildViewById(root, R.id.guideline12);
        if (guideline12 != null) {
          missingId = R.id.guideline13;
          final Guideline guideline13 = (Guideline) ViewUtils.findChildViewById(root, R.id.guideline13);
          if (guideline13 != null) {
            missingId = R.id.headerInclude;
            final View headerView = ViewUtils.findChildViewById(root, R.id.headerInclude);
            if (headerView != null) {
              final com.google.android.material.datepicker.c_2 header =
                com.google.android.material.datepicker.c_2.a(headerView);
              missingId = R.id.linearLayout3;
              final LinearLayout linearLayout3 = (LinearLayout) ViewUtils.findChildViewById(root, R.id.linearLayout3);
              if (linearLayout3 != null) {
                missingId = R.id.llLoading;
                final LinearLayout llLoading = (LinearLayout) ViewUtils.findChildViewById(root, R.id.llLoading);
                if (llLoading != null) {
                  missingId = R.id.progress_loading;
                  final ProgressBar progressLoading = (ProgressBar) ViewUtils.findChildViewById(root, R.id.progress_loading);
                  if (progressLoading != null) {
                    missingId = R.id.rv_app_list;
                    final RecyclerView rvAppList = (RecyclerView) ViewUtils.findChildViewById(root, R.id.rv_app_list);
                    if (rvAppList != null) {
                      missingId = R.id.tv_info_data;
                      final CustomTextView tvInfoData = (CustomTextView) ViewUtils.findChildViewById(root, R.id.tv_info_data);
                      if (tvInfoData != null) {
                        missingId = R.id.tv_no_data;
                        final CustomTextView tvNoData = (CustomTextView) ViewUtils.findChildViewById(root, R.id.tv_no_data);
                        if (tvNoData != null) {
                          // The layout root must be a ConstraintLayout, or this cast throws.
                          bound = new ActivityExcludedAppsBinding(
                            (ConstraintLayout) root, btnAccept, constraintLayout8, guideline12,
                            guideline13, header, linearLayout3, llLoading, progressLoading,
                            rvAppList, tvInfoData, tvNoData
                          );
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // The message names the first missing view, as in "<package>:id/tv_no_data".
    if (bound == null) {
      throw new NullPointerException(
        "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId))
      );
    }

    binding = bound;

    setContentView(binding.rootView);

    presenter = new ExcludedAppsPresenterImpl(this,
        this);

    // The lists exist before the adapter, which holds excludedApps, and before presenter.start(),
    // whose callbacks clear and fill them.
    excludedApps = new ArrayList<>();
    checkedApps = new ArrayList<>();

    final ViewModelProvider dealerFactory;
    final ExcludedAppsViewModel viewModel;

    dealerFactory = new ViewModelProvider(this);
    viewModel = dealerFactory.get(ExcludedAppsViewModel.class);

    menuContainer = binding.rootView.findViewById(R.id.main_activity_content_id_b);
    menuContainerDefault = binding.rootView.findViewById(R.id.main_activity_content_id);

    excludeAppAdapter = new ExcludedAppsAdapter(
        this, excludedApps, this
    );

    binding.rvAppList.setLayoutManager(new LinearLayoutManager(1, false));
    // The RecyclerView's own size does not depend on adapter content changes.
    binding.rvAppList.setHasFixedSize(true);

    binding.rvAppList.setAdapter(excludeAppAdapter);

    // If menuContainer is missing, the title and visibility stay unchanged and only a debug log is
    // written.
    try {
      ((CustomTextView) menuContainer.findViewById(
        R.id.mainTitle2
      ))
        .setText(
          getResources().getString(
            R.string.config_plan_config_excluded_apps_title
          ).toUpperCase(Locale.ROOT)
        );

      menuContainer.setVisibility(View.VISIBLE);
      menuContainerDefault.setVisibility(View.INVISIBLE);
    } catch (final Exception e) {
      Log.d("CocoLogDebug", "Exception: " + e.getMessage());
    }

    presenter.start();

    binding.btnAcceptExcludedApps.setOnClickListener(
      new com.amplifyframework.devmenu.a_2(
          this
      )
    );
  }

  @Override
  public List<CheckedApp> getCheckedApps() {
    // Returns the live list that onAppChecked mutates, not a copy.
    return checkedApps;
  }

  @Override
  public void closeView() {
    finish();
  }
}
