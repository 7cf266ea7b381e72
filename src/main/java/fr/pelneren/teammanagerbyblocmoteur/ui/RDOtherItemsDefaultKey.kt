/*
 * Maps any item, null included, to a null key.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

class RDOtherItemsDefaultKey: (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
