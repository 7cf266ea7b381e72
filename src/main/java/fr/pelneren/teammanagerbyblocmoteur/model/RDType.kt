/*
 * Serializable categories that RDProject stores and passes, with its id, to getRDImpact.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class RDType { ENGINE, AERO, RELIABILITY }
