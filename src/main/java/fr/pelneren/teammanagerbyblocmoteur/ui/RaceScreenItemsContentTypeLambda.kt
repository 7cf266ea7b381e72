package fr.pelneren.teammanagerbyblocmoteur.ui

internal class RaceScreenItemsContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read only enforces index's range; every item shares content type null.
        items[index]
        return null
    }
}
