// Placeholder so that ClickDispatcher (kind 7) compiles until the profile-settings issue joins the rating screen; delete it then.
package com.veldato.coco.mvvm.ui.screens.rating

import androidx.fragment.app.Fragment

class RatingFragmentMVVM : Fragment()
