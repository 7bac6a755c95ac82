package com.ixvoza.netperform.runtime

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.veldato.coco.CocoApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RebootIntentReceiverTest {
    @Test
    fun bootSchedulesTheJobAndCountsTheReboot() {
        val app = CocoApp.instance
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(26031989)!!
        assertEquals(NetPerformJobService::class.java.name, job.service.className)
        assertEquals(40_000L, job.minLatencyMillis)
        assertEquals(1, app.getSharedPreferences("netperform", Context.MODE_PRIVATE).getInt("reboot.number", 0))
    }
}
