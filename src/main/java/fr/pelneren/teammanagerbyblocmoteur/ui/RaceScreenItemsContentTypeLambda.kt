package fr.pelneren.teammanagerbyblocmoteur.ui

internal class RaceScreenItemsContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // This read only enforces p1's range; every item shares content type null.
        items[p1]
        return null
    }
}
