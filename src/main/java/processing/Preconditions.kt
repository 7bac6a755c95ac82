package processing

import com.ixvoza.netperformx.data.Cause
import com.ixvoza.netperformx.data.Response

interface Preconditions {
    /**
     * Success when the data may be read, otherwise an ErrorResponse with the cause.
     */
    fun verify(): Response<Unit, Cause>
}
