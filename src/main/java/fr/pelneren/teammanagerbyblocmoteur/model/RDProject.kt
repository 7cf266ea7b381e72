package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * impact is declared outside the constructor, so equals, hashCode and copy never compare or carry
 * it.
 */
@Serializable
data class RDProject(
    val id: String,
    val name: String,
    val description: String,
    val cost: Long,
    val remainingWeeks: Int,
    val type: RDType,
    val level: Int,
) {
    // La fonction d'impact ne peut pas être sérialisée : elle est recalculée à partir de l'id et du type
    @Transient
    val impact: (Car) -> Car = getRDImpact(this.id, this.type)
}
