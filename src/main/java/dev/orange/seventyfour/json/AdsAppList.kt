package dev.orange.seventyfour.json

/**
 * Concrete subclass gives a parser a non-generic list type to target.
 */
class AdsAppList : ArrayList<AdsAppData>()
