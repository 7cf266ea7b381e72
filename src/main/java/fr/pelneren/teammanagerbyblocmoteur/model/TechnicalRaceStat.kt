/*
 * Serializable record pairing a driver name with three float wear and temperature readings.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class TechnicalRaceStat(
    val driverName: String,
    val finalEngineTemp: Float,
    val finalTireWear: Float,
    val engineWearAdded: Float
)
