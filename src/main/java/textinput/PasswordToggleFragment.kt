package textinput

import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * A screen with a password field whose text a button shows or hides (ClickDispatcher kind 1).
 */
abstract class PasswordToggleFragment : Fragment() {
    var passwordField: EditText? = null

    abstract fun updateToggleIcon()
}
