package galvodor

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.helpers.Period
import com.veldato.coco.CocoApp
import com.veldato.treconesdk.api.model.ConsumptionBucket
import com.veldato.treconesdk.api.provider.ConsumptionProvider
import com.veldato.treconesdk.api.util.RequestResult
import com.veldato.treconesdk.utils.DateRange

/**
 * The history tab's state, held by MainActivityMVVM as galvoDorViewModel: the chosen period, its date
 * range text, which arrows show, and the usage of the period's slots.
 */
class GalvoDorViewModel : ViewModel() {
    var period = Period.TODAY
    var dateRangeText = ""
    var nextArrowShown = false
    var backArrowShown = false

    private val consumption = MutableLiveData<Map<Long, ConsumptionBucket>>()
    val consumptionLiveData: LiveData<Map<Long, ConsumptionBucket>> = consumption

    /**
     * Reads the usage of each slot (hour or day) from startMillis to endMillis and posts it; runs
     * off the main thread. A failed read posts nothing.
     */
    fun fetchConsumption(startMillis: Long, endMillis: Long, granularity: ConsumptionProvider.Granularity) {
        val provider = CocoApp.instance.startupInitializer.requireSdk().consumptionProvider
        when (val result = provider.getConsumptionOverTime(DateRange(startMillis, endMillis), granularity)) {
            is RequestResult.Success -> consumption.postValue(result.data)
            is RequestResult.Failure -> Log.e("VELDATO_SDK_API", result.error)
        }
    }
}
