/*
 * Serializable notification message whose type falls back to "INFO" when it is missing from
 * decoded input.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class RaceNotification(
    val message: String,
    val type: String = "INFO"
)
