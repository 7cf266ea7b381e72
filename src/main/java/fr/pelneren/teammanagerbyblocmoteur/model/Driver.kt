/*
 * Immutable serializable record of one driver's ratings, pay and value; missing morale and
 * experience decode as 100 and 50.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class Driver(
    val name: String,
    val speed: Int,
    val stamina: Int,
    val aggression: Int,
    val salaryPerWeek: Long,
    val marketValue: Long,

    val morale: Int = 100,
    val experience: Int = 50
)
