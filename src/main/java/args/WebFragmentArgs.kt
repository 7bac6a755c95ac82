package args

import android.os.Bundle

/**
 * The web page's navigation arguments (destination web of mvvm_nav_graph): the title's string
 * resource and the address to load.
 */
data class WebFragmentArgs(val title: Int, val url: String) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebFragmentArgs {
            require(bundle.containsKey("title")) { "Required argument \"title\" is missing" }
            val url = requireNotNull(bundle.getString("url")) { "Required argument \"url\" is missing" }
            return WebFragmentArgs(bundle.getInt("title"), url)
        }
    }
}
