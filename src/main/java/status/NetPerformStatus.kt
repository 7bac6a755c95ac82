package status

import com.tm.monitoring.Monitor

object NetPerformStatus {
    /**
     * NetPerform is active once the app has created its monitor.
     */
    fun isActive(): Boolean = Monitor.instance != null
}
