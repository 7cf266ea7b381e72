/*
 * Immutable serializable car state: integer ratings plus float condition and wear, defaulting to
 * full condition with zero wear.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class Car(
    val enginePower: Int = 70,
    val aerodynamics: Int = 65,
    val reliability: Int = 80,
    val condition: Float = 100f,
    val engineWear: Float = 0f,
    val aeroWear: Float = 0f,
    val chassisWear: Float = 0f
)
