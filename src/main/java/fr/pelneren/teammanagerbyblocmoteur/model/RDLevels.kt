/*
 * Serializable record of engine, aero and reliability levels, each defaulting to 1.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class RDLevels(
    val engine: Int = 1,
    val aero: Int = 1,
    val reliability: Int = 1
)
