/*
 * Shows a web page in a WebView, taking its URL and the title string resource from the fragment
 * arguments. onCreateView must succeed first, because it fills the binding that every later
 * callback reads. onViewCreated then sets up the page and loads it. The lifecycle overrides pass
 * pause and resume on to the WebView, and onDestroyView tears it down. The two nested clients
 * share one progress bar: one shows and hides it, the other sets its value.
 */
package com.veldato.coco.mvvm.ui.web

import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import args.WebFragmentArgs
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import shared.WebFragmentBinding
import androidx.viewbinding.ViewBindings

class WebFragmentMVVM : Fragment() {
  private lateinit var binding: WebFragmentBinding

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.mvvm_fragment_web, container, false)
    // Tracks the view that is being looked up, to report it if it is missing
    var missingId = R.id.container
    val layout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.container)
    if (layout != null) {
      // missingId moves forward just before each lookup, so a fall-through names the first absent
      // view in the order container, progressBar, webView. For example, if only webView is
      // missing, the message names R.id.webView.
      missingId = R.id.progressBar
      val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
      if (progressBar != null) {
        missingId = R.id.webView
        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.webView)
        if (webView != null) {
          // The cast expects the layout root to be a ScrollView; any other root type throws
          // ClassCastException.
          val root = view as ScrollView
          binding = WebFragmentBinding(root, layout, progressBar, webView)
          return root
        }
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  @SuppressLint("JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // title is a string resource ID, not text; getString resolves it for the analytics event
    // below.
    val title: Int = WebFragmentArgs.fromBundle(requireArguments()).title
    val url: String = WebFragmentArgs.fromBundle(requireArguments()).url
    val webViewSettings: WebSettings = binding.webView.settings
    webViewSettings.javaScriptEnabled = true
    webViewSettings.domStorageEnabled = true
    binding.webView.webViewClient = ProgressWebViewClient(binding.progressBar)
    binding.webView.webChromeClient = ProgressWebChromeClient(binding.progressBar)
    // The page is loaded after both clients are set, so the first page's start, progress and
    // finish callbacks reach the bar.
    binding.webView.loadUrl(url)

    // Only a MainActivityMVVM host gets the toolbar title and the hidden navigation menu; any
    // other host skips this step without error.
    when (val activity: FragmentActivity = requireActivity()) {
      is MainActivityMVVM -> {
        activity.apply {
          setToolbarTitle(title)
          hideNavigationMenu()
        }
      }
    }

    AnalyticsLogger.logEvent(
      type = EventType.SCREEN,
      event = "WEBVIEW",
      params = mapOf(
        "screen_class" to "WebFragmentMVVM",
        AnalyticsParam.TITLE.getName() to getString(title),
        AnalyticsParam.URL.getName() to url
      )
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The WebView is taken out of its parent and emptied before destroy(). binding still points at
    // it afterwards, so it must not be used until onCreateView builds a new binding.
    binding.webView.let {
      (it.parent as ViewGroup).removeView(it)
      it.removeAllViews()
      it.destroy()
    }
  }

  override fun onPause() {
    super.onPause()
    binding.webView.onPause()
  }

  override fun onResume() {
    super.onResume()
    binding.webView.onResume()
  }

  class ProgressWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
    /**
     * Returning false lets the WebView load each link in place instead of passing it to another
     * app.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
      progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String) {
      progressBar.visibility = View.GONE
    }
  }

  class ProgressWebChromeClient(private val progressBar: ProgressBar) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
      // newProgress runs from 0 to 100 and is copied into the bar as is.
      progressBar.progress = newProgress
    }
  }
}
