/*
 * Serializable driver tally tied to a team name; points default to zero when omitted.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class DriverStanding(
    val name: String,
    val teamName: String,
    val points: Int = 0,
)
