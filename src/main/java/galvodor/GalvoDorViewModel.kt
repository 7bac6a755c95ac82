package galvodor

import androidx.lifecycle.ViewModel

/**
 * The history tab's state, held by MainActivityMVVM as mainViewModel.
 */
class GalvoDorViewModel : ViewModel()
