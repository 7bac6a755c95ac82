/*
 * Builds the survey screen and hooks each input to its listener. The gender step is a view made by
 * GenderStep and placed in a container, and the age radio group reports changes to one listener
 * that holds the seven age buttons. close pops the navigation back stack.
 */
package com.veldato.coco.mvvm.ui.splash.onboarding.survery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.AgeGroupBinding
import app.planstep.RadioSelectionListener
import app.userinfo.GenderStep
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import textinput.ClickDispatcher

/**
 * The survey: the user's gender (GenderStep) and age group, each stored in UserInfoPreferences as
 * it is chosen.
 */
class SurveyFragmentMVVM : Fragment() {

    /** True while the survey is open; its close button ends it. */
    var isActive = true

    /**
     * Inflated without attaching to container, because onCreateView must return the root for the
     * fragment to attach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.mvvm_fragment_survey, container, false)
        view.findViewById<FrameLayout>(R.id.gender_container)
            .addView(GenderStep(requireContext(), getString(R.string.survey_gender)).createView())
        // The buttons are handed over in ascending age order, from 16–17 up to 65.
        view.findViewById<RadioGroup>(R.id.age_radio_group).setOnCheckedChangeListener(
            RadioSelectionListener(1, AgeGroupBinding(view.findViewById(R.id.radio_from_16_to_17),
                view.findViewById(R.id.radio_from_18_to_24), view.findViewById(R.id.radio_from_25_to_34),
                view.findViewById(R.id.radio_from_35_to_44), view.findViewById(R.id.radio_from_45_to_54),
                view.findViewById(R.id.radio_from_55_to_64), view.findViewById(R.id.radio_from_65))))
        view.findViewById<View>(R.id.close_button).setOnClickListener(ClickDispatcher(9, this))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivityMVVM)?.apply {
            setToolbarTitle(R.string.profile_survey_title)
            hideNavigationMenu()
        }
    }

    fun close() {
        findNavController().popBackStack()
    }
}
