package com.veldato.coco.mvvm.ui.screens.rating

import android.view.View
import com.veldato.coco.views.dudasConsultas.DudasConsultas
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MainScreen

@RunWith(RobolectricTestRunner::class)
class RatingTest {

    @Test
    fun theNegativeActionOpensTheQuestionsForm() {
        val activity = MainScreen.launch()
        MainScreen.tapDrawerItem(activity, 3)
        val rating = MainScreen.screen(activity) as RatingFragmentMVVM

        rating.requireView().findViewById<View>(R.id.btnNegative).performClick()
        MainScreen.idle()

        assertEquals(DudasConsultas::class.java, MainScreen.screen(activity).javaClass)
        assertEquals(activity.getString(R.string.menu_option_doubts), activity.binding.header.mainTitle.text.toString())
    }
}
