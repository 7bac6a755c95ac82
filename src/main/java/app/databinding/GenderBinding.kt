package app.databinding

import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Views of layout mvvm_step_survey_gender (the survey's gender step).
 */
class GenderBinding(val root: RadioGroup, val femaleRadioButton: RadioButton, val maleRadioButton: RadioButton)
