package provider

import com.ixvoza.netperformx.NetPerformDataX
import usage.TimeRange

interface DataUsageProvider {
    /**
     * The bytes of each uid on technology from startMillis to endMillis; uids without traffic are
     * left out.
     */
    fun getUsageByUid(technology: NetPerformDataX.Technology, startMillis: Long, endMillis: Long): Map<Int, TimeRange>
}
