/*
 * Three race strategy choices, which kotlinx.serialization encodes by their constant names.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class RaceStrategy {
    ATTACK,
    BALANCED,
    CONSERVE
}
