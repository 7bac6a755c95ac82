// Placeholder so that ClickDispatcher (kind 9) compiles until the profile-settings issue brings the survey screen; delete it then.
package com.veldato.coco.mvvm.ui.splash.onboarding.survery

import androidx.fragment.app.Fragment

class SurveyFragmentMVVM : Fragment() {
    var isActive = true

    fun close() = parentFragmentManager.popBackStack()
}
