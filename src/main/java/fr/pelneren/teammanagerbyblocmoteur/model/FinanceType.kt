/*
 * Marks a financial entry as money coming in or going out.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class FinanceType { INCOME, EXPENSE }
