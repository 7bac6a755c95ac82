package textinput

import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * A screen with a search field that a clear button empties (ClickDispatcher kind 0).
 */
abstract class ClearableSearchFragment : Fragment() {
    var editText: EditText? = null

    abstract fun updateClearButton()
}
