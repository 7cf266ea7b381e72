/*
 * Serializable engineer record with skill ratings, weekly salary and market value.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Engineer(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val efficiency: Int,
    val creativity: Int,
    val salaryPerWeek: Long,
    val marketValue: Long
)
