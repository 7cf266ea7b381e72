/*
 * Three serializable difficulty levels; toFrench maps each constant to a string identical to its
 * name.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class Difficulty {
    FACILE, INTERMÉDIAIRE, DIFFICILE;

    fun toFrench() = when (this) {
        FACILE -> "FACILE"
        INTERMÉDIAIRE -> "INTERMÉDIAIRE"
        DIFFICILE -> "DIFFICILE"
    }
}
