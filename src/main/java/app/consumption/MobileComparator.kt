/*
 * Orders consumptions by mobile bytes, largest first, by comparing the second argument against the
 * first; e.g. 100 sorts before 50.
 */
package app.consumption

import com.veldato.treconesdk.api.model.AppConsumption

object MobileComparator : Comparator<AppConsumption> {
    override fun compare(e1: AppConsumption, e2: AppConsumption): Int {
        val usage1 = e2.mobileConsumption.totalBytes()
        val usage2 = e1.mobileConsumption.totalBytes()
        return if (usage1 < usage2) -1 else if (usage1 == usage2) 0 else 1
    }
}
