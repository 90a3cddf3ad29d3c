/*
 * Gives the mod bottom sheet its activity-scoped AdViewModel, typed to that fragment.
 */
package app.pelleno

import ad.banner.AdViewModel

class ModInstallViewModel : AdViewModel<ModBottomSheetFragment>()
