package fr.pelneren.teammanagerbyblocmoteur.ui

internal class RaceScreenItemsKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Key receives both index and item; index must be within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
