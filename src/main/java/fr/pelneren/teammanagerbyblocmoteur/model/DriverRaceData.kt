/*
 * Immutable, serializable snapshot of one driver's race state, including whether they did not
 * finish and an optional reason.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a bare instance is a starting state with zero progress, tireWear
 * 100, balanced strategy, soft tires and no DNF.
 */
@Serializable
data class DriverRaceData(
    val progress: Float = 0f,
    val tireWear: Float = 100f,
    val engineTemp: Float = 90f,
    val strategy: RaceStrategy = RaceStrategy.BALANCED,
    val tireType: TireType = TireType.SOFT,
    val isDnf: Boolean = false,
    val dnfReason: String? = null
)
