package fr.pelneren.teammanagerbyblocmoteur.ui

internal class RaceScreenItemsKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Key receives both index and item; p1 must index into items.
     */
    override fun invoke(p1: Int): Any = key.invoke(p1, items[p1])
}
