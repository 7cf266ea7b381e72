/*
 * Serializable game choice; onSelected is never serialized, so decoded choices get the default
 * identity transform on GameState.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Choice(
    val text: String,
    val impact: String,
    @Transient val onSelected: (GameState) -> GameState = { it }
)
