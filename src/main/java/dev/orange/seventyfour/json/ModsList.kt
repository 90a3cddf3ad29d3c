package dev.orange.seventyfour.json

/**
 * Concrete list subclass so a parser can target ModData lists directly.
 */
class ModsList : ArrayList<ModData>()
