/*
 * Serializable negotiation whose currentOffer defaults to basePrice, with patience starting at
 * three.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
data class NegotiationState(
    val candidateName: String,
    val basePrice: Long,
    val patience: Int = 3,
    val currentOffer: Long = basePrice
)
