package com.veldato.coco.mvvm.ui.splash.onboarding.survery

import android.view.View
import app.helpers.FeatureCategory
import app.settings.UserInfoPreferences
import com.veldato.coco.mvvm.ui.screens.profile.ProfileSettingsFragmentMVVM
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MainScreen

@RunWith(RobolectricTestRunner::class)
class SurveyTest {

    @Test
    fun theSurveyStoresTheGenderAndAgeChosen() {
        val activity = MainScreen.launch()
        MainScreen.tapDrawerItem(activity, 0)
        MainScreen.tapPreference(MainScreen.screen(activity) as ProfileSettingsFragmentMVVM, FeatureCategory.SURVEY.keyName)
        val survey = MainScreen.screen(activity) as SurveyFragmentMVVM

        survey.requireView().findViewById<View>(R.id.female_radio_button).performClick()
        survey.requireView().findViewById<View>(R.id.radio_from_25_to_34).performClick()
        MainScreen.idle()

        assertEquals("FEMALE", UserInfoPreferences.userInfoGenre)
        assertEquals("FROM_25_TO_34", UserInfoPreferences.userInfoAge)
    }
}
