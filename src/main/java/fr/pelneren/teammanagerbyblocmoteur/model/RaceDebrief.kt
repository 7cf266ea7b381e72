/*
 * Holds one race's summary; maintenanceCost and technicalStats default to zero and empty, so
 * serialized data without them still decodes.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class RaceDebrief(
    val trackName: String,
    val driverResults: List<DriverResult>,
    val totalReward: Long,
    val totalPoints: Int,
    val maintenanceCost: Long = 0,
    val technicalStats: List<TechnicalRaceStat> = emptyList()
)
