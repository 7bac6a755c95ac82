package app.databinding

import android.widget.RadioButton

/**
 * The age-group radio buttons of the survey, read by RadioSelectionListener.
 */
class AgeGroupBinding(
    val radioFrom16To17: RadioButton,
    val radioFrom18To24: RadioButton,
    val radioFrom25To34: RadioButton,
    val radioFrom35To44: RadioButton,
    val radioFrom45To54: RadioButton,
    val radioFrom55To64: RadioButton,
    val radioFrom65: RadioButton
)
