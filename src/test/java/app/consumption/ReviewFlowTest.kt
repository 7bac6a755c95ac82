package app.consumption

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.settings.PlanPreferences
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.FakeNetworkStats

/** The in-app review: Play's own fake answers the request; the program decides when to ask and launches what it gets. */
@RunWith(RobolectricTestRunner::class)
class ReviewFlowTest {

    private fun reviewsLaunchedAt(launches: Int): Int {
        FakeNetworkStats().install()
        PlanPreferences.sharedData.edit().putInt("com.veldato.coco.LAUNCHES", launches).commit()
        var launched = 0
        val controller = Robolectric.buildActivity(MainActivityMVVM::class.java).create()
        controller.get().reviewManager = object : FakeReviewManager(CocoApp.instance) {
            override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> {
                launched++
                return super.launchReviewFlow(activity, info)
            }
        }
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        return launched
    }

    @Test
    fun theThirdLaunchShowsTheReview() {
        assertEquals(1, reviewsLaunchedAt(3))
    }

    @Test
    fun theFourthLaunchDoesNot() {
        assertEquals(0, reviewsLaunchedAt(4))
    }
}
