package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * IA Rivals with aggression
 */
@Serializable
data class Rival(
    val name: String,
    val drivers: List<String>,
    val powerLevel: Int,
    val reliability: Int,
    val aggression: Int = 70,
    val points: Int = 0
)
