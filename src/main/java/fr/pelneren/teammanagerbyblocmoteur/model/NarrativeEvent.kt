/*
 * Story event whose @Transient choices are skipped when serialized and decode as an empty list.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class NarrativeEvent(
    val id: String,
    val title: String,
    val description: String,
    @Transient val choices: List<Choice> = emptyList()
)
