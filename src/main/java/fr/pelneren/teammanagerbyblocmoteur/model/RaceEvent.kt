/*
 * Serializable race event record with track details, a lap count and a Long prize amount.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class RaceEvent(
    val id: Int, val name: String, val trackType: String,
    val trackCondition: String, val laps: Int, val prizeMoney: Long
)
