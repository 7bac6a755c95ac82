// Placeholder so that ClickDispatcher (kind 3) compiles until the history issue brings galvodor/GalvoDorFragment.kt into the build; delete it then.
package galvodor

import androidx.fragment.app.Fragment

class GalvoDorFragment : Fragment()
