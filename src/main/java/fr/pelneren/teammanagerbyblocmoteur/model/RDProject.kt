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
    val totalWeeks: Int = remainingWeeks,
) {
    // La fonction d'impact ne peut pas être sérialisée : elle est recalculée à partir de l'id et du type
    @Transient
    val impact: (Car) -> Car = getRDImpact(this.id, this.type)

    // Part of totalWeeks already done, in percent: 50 for a two-week project after one week
    val progress: Int get() = (totalWeeks - remainingWeeks) * 100 / totalWeeks
}
