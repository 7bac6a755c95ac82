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
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** The title's string resource; 0 for none. */
    public int getTitleRes() {
        return 0;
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
    }
}
