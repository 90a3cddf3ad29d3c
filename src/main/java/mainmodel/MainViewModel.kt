package mainmodel

import ad.banner.AdViewModel
import dev.orange.seventyfour.ui.main.MainFragment

/**
 * The body is empty, and all behaviour comes from AdViewModel typed to MainFragment.
 */
class MainViewModel : AdViewModel<MainFragment>()
