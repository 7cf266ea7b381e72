/*
 * Serializable driver entry holding team, position and points; status defaults to "OK" when
 * omitted.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class DriverResult(
    val name: String,
    val teamName: String,
    val pos: Int,
    val points: Int,
    val status: String = "OK"
)
