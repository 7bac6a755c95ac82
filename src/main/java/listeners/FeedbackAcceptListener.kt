package listeners

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * The rating screen's accept button: opens the app's page in the store, where the user rates it.
 */
object FeedbackAcceptListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + v.context.packageName)))
    }
}
