/*
 * Pairs a choice label with a RaceState transform; only text is serialized, so a decoded choice
 * gets the identity default.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RaceChoice(
    val text: String,
    @Transient val onSelected: (RaceState) -> RaceState = { it }
)
