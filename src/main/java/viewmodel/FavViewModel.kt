package viewmodel

import ad.banner.AdViewModel
import dev.orange.seventyfour.ui.fav.FavFragment

/**
 * The body is empty, and all behaviour comes from AdViewModel typed to FavFragment.
 */
class FavViewModel : AdViewModel<FavFragment>()
