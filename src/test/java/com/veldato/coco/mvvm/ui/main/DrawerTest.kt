package com.veldato.coco.mvvm.ui.main

import app.settings.PlanPreferences
import com.veldato.coco.mvvm.ui.screens.about.AboutFragmentMVVM
import com.veldato.coco.mvvm.ui.screens.profile.ProfileSettingsFragmentMVVM
import com.veldato.coco.mvvm.ui.screens.rating.RatingFragmentMVVM
import com.veldato.coco.mvvm.ui.web.WebFragmentMVVM
import com.veldato.coco.views.dudasConsultas.DudasConsultas
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MainScreen

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Test
    fun eachDrawerItemOpensTheScreenItsTitleNames() {
        // A user with a plan of their own, so the consumption root stays put between taps.
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.defaultPlan = false
        val activity = MainScreen.launch()
        val screens = mapOf(
            0 to ProfileSettingsFragmentMVVM::class.java, 1 to AboutFragmentMVVM::class.java,
            2 to DudasConsultas::class.java, 3 to RatingFragmentMVVM::class.java,
            5 to WebFragmentMVVM::class.java, 6 to WebFragmentMVVM::class.java)
        for ((position, screen) in screens) {
            MainScreen.tapDrawerItem(activity, position)
            assertEquals(screen, MainScreen.screen(activity).javaClass)
            assertEquals(activity.getString(activity.navigationItems[position].titleRes),
                activity.binding.header.mainTitle.text.toString())
            if (position == 5) assertEquals(activity.getString(R.string.url_terms_conditions),
                MainScreen.screen(activity).requireArguments().getString("url"))
            activity.navController.popBackStack()
            MainScreen.idle()
        }
        assertEquals(R.id.consumption, activity.navController.currentDestination!!.id)
    }
}
