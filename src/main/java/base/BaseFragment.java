package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldato.coco.mvvm.ui.main.MainActivityMVVM;

/**
 * Base of the screens of the other version: the view comes from createView, and a screen whose
 * title is visible puts it in the main screen's toolbar.
 */
public abstract class BaseFragment extends Fragment {
    /** The screen's view; by default the one getRootView gives. */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, savedInstanceState);
    }

    /** The view of a screen that builds it in its own onCreateView; none by default. */
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The title's string resource; 0 for none. */
    public int getTitleRes() {
        return getTitleResId();
    }

    /** The title's string resource under the name some screens give it; 0 for none. */
    public int getTitleResId() {
        return 0;
    }

    public boolean showsBackButton() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    /** Puts the fragment in this screen's view with the given id. */
    public void addFragment(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /** Puts the fragment in this screen's view with the given id, in place of the one there. */
    public void replaceFragment(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /** Leaves the screen; the screens that show a back button say how. */
    public void navigateBack() {
    }

    /**
     * Puts the title in the main screen's toolbar; a screen with a back button hides the bottom
     * navigation, which turns the toolbar's icon into a back chevron.
     */
    public void setupToolbar() {
        if (getActivity() instanceof MainActivityMVVM) {
            MainActivityMVVM activity = (MainActivityMVVM) getActivity();
            activity.setToolbarTitle(getTitleRes());
            if (showsBackButton()) activity.hideNavigationMenu();
        }
    }

    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isTitleVisible() && getActivity() instanceof MainActivityMVVM) {
            ((MainActivityMVVM) getActivity()).setToolbarTitle(getTitleRes());
        }
        // A screen opened above the tabs shows the back arrow in place of the bottom navigation.
        if (getActivity() instanceof MainActivityMVVM) {
            ((MainActivityMVVM) getActivity()).hideNavigationMenu();
        }
    }
}
