/*
 * Loads the device's apps through a view model coroutine and shows them in a recycler, where the
 * user checks apps to exclude. When Accept is tapped, it saves the checked apps and finishes.
 * onCreate builds excludedApps and checkedApps before it creates the adapter and starts the load.
 * The apps LiveData observer passes each app list, with the current excluded list, to
 * onAppsLoaded. That method refills the shared list and switches between the list and a no-data
 * label on the UI thread. The adapter reports each toggle to onAppCheckedChanged, which edits
 * checkedApps, and getExcludedApps hands that list to the save coroutine.
 */
package com.veldato.coco.views.excludedApps;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.excluded.ExcludeAppsCoroutineKt;
import app.excluded.ExcludedAppsViewModel;
import app.excluded.LoadAppsCoroutineKt;

import com.veldato.coco.mvvm.data.model.consumption.AppEntity;
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.coco.mvvm.ui.screens.consumption.plan.ExcludedAppsAdapter;
import com.veldato.datausage.R;
import com.veldato.datausage.databinding.MvvmFragmentExcludedAppsBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Lists apps the user can mark as excluded, over the excluded-apps screen's view model and layout.
 * It serves as the adapter's check listener.
 */
public final class ExcludedAppsActivity extends AppCompatActivity
  implements ExcludedAppsAdapter.ExcludedAppListener
{

  /** The user apps listed. */
  public ArrayList<AppEntity> excludedApps;

  /** Checked apps list. */
  public List<ExcludedAppEntity> checkedApps;

  /** Adapter to manage the rv_app_list recycler view. */
  public ExcludedAppsAdapter excludeAppAdapter;

  public LinearLayout menuContainer;

  public LinearLayout menuContainerDefault;

  public MvvmFragmentExcludedAppsBinding binding;

  public final static int DEFAULT_VALUE = 0;

  /**
   * excludedApps is cleared and refilled in place because the adapter holds that same list object.
   * checkedApps is instead replaced by a new mutable copy of the stored excluded list, so any
   * checks made before a reload are dropped.
   */
  public void onAppsLoaded(List<AppEntity> appInfoDTOS, List<ExcludedAppEntity> checkedAppDTOS) {

    final Collection<AppEntity> verifyAppsEmpty;

    excludedApps.clear();
    excludedApps.addAll(appInfoDTOS);

    checkedApps.clear();

    checkedApps = CollectionsKt.toMutableList(
      checkedAppDTOS
    );

    verifyAppsEmpty = excludedApps;

    final Runnable runnable;

    // Only the non-empty case reveals the accept button; the empty case leaves it as the layout or
    // an earlier load set it.
    if(!verifyAppsEmpty.isEmpty()){
      binding.noDataLabel.setVisibility(View.GONE);
      binding.appsListRecycler.setVisibility(View.VISIBLE);
      binding.acceptButton.setVisibility(View.VISIBLE);

      // Both runnables hide the loading container; only this one tells the adapter that its
      // backing list changed.
      runnable = () -> {
        excludeAppAdapter.notifyDataSetChanged();
        binding.loadingContainer.setVisibility(View.GONE);
      };
    }
    else{
      runnable = () -> {
        binding.noDataLabel.setVisibility(View.VISIBLE);
        binding.appsListRecycler.setVisibility(View.GONE);
        binding.loadingContainer.setVisibility(View.GONE);
      };
    }

    runOnUiThread(runnable);
  }

  @Override
  public void onAppCheckedChanged(String packageName, boolean checked) {
    if(!checked){
      // Unchecking removes every entry whose package name matches, including any added by repeated
      // checks.
      checkedApps.removeIf(app -> packageName.equals(app.getPackageName()));
    } else {
      ExcludedAppEntity checkedAppDTO;
      // The new id is one past the current size: with two apps already checked, size 2 gives id 3.
      int id = checkedApps.size();
      // checked is always true in this branch, so the last argument is always 1.
      checkedAppDTO = new ExcludedAppEntity(++id, packageName,
          0L, checked ? 1 : 0);

      checkedApps.add(checkedAppDTO);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Window window = this.getWindow();

    // The status bar is opaque and drawn by the app, with dark icons, and both system bars take
    // the main background color.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    window.setStatusBarColor((ContextCompat.getColor(window.getContext(),R.color.color_fondo_main)));
    window.setNavigationBarColor((ContextCompat.getColor(window.getContext(), R.color.color_fondo_main)));

    final Resources.Theme theme = getTheme();

    // force is true, so this style's attributes override the current theme before the layout is
    // inflated below.
    theme.applyStyle(R.style.AppThemePreferences, true);

    binding = MvvmFragmentExcludedAppsBinding.inflate(getLayoutInflater(), null, false);

    setContentView(binding.getRoot());

    // The lists exist before the adapter, which holds excludedApps, and before the apps load,
    // which clears and fills them.
    excludedApps = new ArrayList<>();
    checkedApps = new ArrayList<>();

    final ViewModelProvider viewModelProvider;
    final ExcludedAppsViewModel viewModel;

    viewModelProvider = new ViewModelProvider(this);
    viewModel = viewModelProvider.get(ExcludedAppsViewModel.class);

    // These containers are looked up inside the inflated binding root, not in a separate activity
    // layout.
    menuContainer = binding.getRoot().findViewById(R.id.main_activity_content_id_b);
    menuContainerDefault = binding.getRoot().findViewById(R.id.main_activity_content_id);

    excludeAppAdapter = new ExcludedAppsAdapter(
        excludedApps, this
    );

    binding.appsListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The recycler's own size is declared independent of its adapter's content.
    binding.appsListRecycler.setHasFixedSize(true);

    binding.appsListRecycler.setAdapter(excludeAppAdapter);

    // Any failure while setting the title or switching containers is logged at debug level, and
    // the screen goes on without that chrome.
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

    // The excluded list is set before the apps, so it is there when they arrive.
    viewModel.getAppsLiveData().observe(this, apps ->
        onAppsLoaded(apps, viewModel.getExcludedAppsLiveData().getValue()));
    // The load runs in the view model's scope, so it survives configuration changes. Its result
    // arrives through the apps LiveData observed above.
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE,
        CoroutineStart.DEFAULT,
        (scope, continuation) -> LoadAppsCoroutineKt.loadApps(viewModel, continuation));

    // Accept stores the checked apps as the excluded ones, replacing the stored list, and closes.
    binding.acceptButton.setOnClickListener(v -> {
      final List<ExcludedAppEntity> checked = getExcludedApps();
      // The save runs on the IO dispatcher in the view model scope, and closeView finishes the
      // activity at once without waiting for it.
      BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(),
          CoroutineStart.DEFAULT, (scope, continuation) ->
              ExcludeAppsCoroutineKt.saveExcludedApps(viewModel, checked, continuation));
      closeView();
    });
  }

  @Override
  public List<ExcludedAppEntity> getExcludedApps() {
    // Returns the live list that onAppCheckedChanged mutates, not a copy.
    return checkedApps;
  }

  public void closeView() {
    finish();
  }
}
