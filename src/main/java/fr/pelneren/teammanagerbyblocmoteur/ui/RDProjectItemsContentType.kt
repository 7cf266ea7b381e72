/*
 * Gives an index's content type by applying contentType to that item.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

class RDProjectItemsContentType( private val contentType: (Any)->Any, private val items: List<Any> ) : (Int)->Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
