package fr.pelneren.teammanagerbyblocmoteur.ui

// Maps a lazy list index to the content type of the item at that index.
class RDScreenItemsContentType<T, R>(
    private val contentType: (T) -> R,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * The list passes only indices below items.size, so this lookup stays in bounds.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
