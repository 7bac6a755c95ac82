package com.ixvoza.netperformx

import com.ixvoza.netperformx.data.Success
import com.ixvoza.netperformx.time.TimeSpan
import com.veldato.coco.CocoApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.FakeNetworkStats

@RunWith(RobolectricTestRunner::class)
class NetPerformDataXTest {
    private val hour = 3_600_000L
    private val start = 1_700_000_000_000L

    @Test
    fun totalIsTheBucketsOfTheSpanAndTopAppsComeByShare() {
        val stats = FakeNetworkStats().install()
        stats.installApp(10_001, "com.example.mail", "Mail")
        stats.installApp(10_002, "com.example.video", "Video")
        stats.installApp(10_003, "com.example.maps", "Maps")
        stats.mobile(10_001, start, start + hour, 1_000)
        stats.mobile(10_002, start, start + hour, 6_000)
        stats.wifi(10_002, start, start + hour, 20_000)
        stats.wifi(10_003, start, start + hour, 3_000)
        stats.mobile(10_003, start + 2 * hour, start + 3 * hour, 50_000) // after the span

        val dataX = NetPerformDataX(CocoApp.instance)
        val span = TimeSpan(start, start + hour)
        val total = runBlocking { dataX.getTotalDataUsage(span) } as Success
        assertEquals(7_000L, total.data.mobileUsage.totalBytes)
        assertEquals(23_000L, total.data.wifiUsage.totalBytes)

        val top = (runBlocking { dataX.getTopApps(span) } as Success).data
        assertEquals(listOf("Video", "Maps", "Mail"), top.map { it.appName })
        assertEquals(26_000 * 100f / 30_000, top[0].percentage, 0.001f)
    }
}
