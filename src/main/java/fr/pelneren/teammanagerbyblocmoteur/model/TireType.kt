/*
 * Three serializable tire kinds, declared in order soft, medium, hard.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class TireType { SOFT, MEDIUM, HARD }
