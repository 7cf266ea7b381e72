/*
 * One labeled amount booked in a given week, tagged as income or expense.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class FinancialEntry(val week: Int, val label: String, val amount: Long, val type: FinanceType)
