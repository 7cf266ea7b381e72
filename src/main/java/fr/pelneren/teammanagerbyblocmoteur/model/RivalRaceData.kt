package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * Rival data during race
 */
@Serializable
data class RivalRaceData(
    val driverName: String,
    val teamName: String,
    val progress: Float = 0f,
    val isDnf: Boolean = false,
    val dnfReason: String? = null
)
