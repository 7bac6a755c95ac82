/*
 * Holds the web screen's views as fields set once in the constructor, with the scroll view as the
 * root that ViewBinding.getRoot returns.
 */
package shared;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout mvvm_fragment_web, filled by WebFragmentMVVM.
 */
public final class WebFragmentBinding implements ViewBinding {
    /**
     * This view is private and reached only through getRoot, unlike the other views, which are
     * public final fields.
     */
    private final ScrollView rootView;
    public final ConstraintLayout container;
    public final ProgressBar progressBar;
    public final WebView webView;

    public WebFragmentBinding(ScrollView rootView, ConstraintLayout container, ProgressBar progressBar,
            WebView webView) {
        this.rootView = rootView;
        this.container = container;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
