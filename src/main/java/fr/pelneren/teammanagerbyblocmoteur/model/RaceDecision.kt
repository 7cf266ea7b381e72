/*
 * Serializable race decision. Its choices are never serialized, so a decoded decision always has
 * an empty choices list.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RaceDecision(
    val title: String,
    val description: String,
    @Transient val choices: List<RaceChoice> = emptyList()
)
