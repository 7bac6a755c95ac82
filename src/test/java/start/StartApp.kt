package start

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import collectorstub.CollectorStubServer
import crmstub.CrmStubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone does, on a fresh install: Robolectric creates CocoApp and launches the
 * launcher activity named in the manifest, with the CRM and SDK collector stand-ins running. Prints
 * the texts on the screen and writes target/screen.png. Not a test: README names the command that
 * runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    companion object {
        private lateinit var crm: CrmStubServer
        private lateinit var collector: CollectorStubServer

        @BeforeClass @JvmStatic
        fun startCrm() {
            crm = CrmStubServer().start()
            System.setProperty("coco.crm.url", crm.baseUrl)
            collector = CollectorStubServer().start()
            System.setProperty("veldato.sdk.collector.url", collector.url)
        }

        @AfterClass @JvmStatic
        fun stopCrm() {
            crm.stop()
            collector.stop()
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // A new install has not been given usage access yet.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        File("target/screen.png").outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Launcher: $launcher")
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) println(v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("Screen written to target/screen.png")
    }
}
