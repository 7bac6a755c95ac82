package com.veldato.coco.mvvm.ui.splash.onboarding

/**
 * An onboarding host that asks for the runtime permissions PermissionsGroupFragmentMVVM lists.
 */
interface RequestMultiplePermissionsManager {
    fun requestAllPermissions()
}
