/*
 * Gives the key for an index by applying key to that item.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

class RDOtherItemsKey( private val key: (Any)->Any, private val items: List<Any> ) : (Int)->Any {
    override fun invoke(index: Int): Any = key(items[index])
}
