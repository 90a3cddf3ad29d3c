package splashmodel

import ad.banner.AdViewModel
import dev.orange.seventyfour.ui.splash.SplashFragment

/**
 * The body is empty, and all behaviour comes from AdViewModel typed to SplashFragment.
 */
class SplashViewModel : AdViewModel<SplashFragment>()
