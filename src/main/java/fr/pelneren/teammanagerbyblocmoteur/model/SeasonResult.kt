/*
 * Serializable immutable record pairing a season number with its rank and points.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable data class SeasonResult(
    val season: Int,
    val rank: Int,
    val points: Int
)
