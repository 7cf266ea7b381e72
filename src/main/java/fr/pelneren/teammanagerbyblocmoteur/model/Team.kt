/*
 * Builds a team's starting state: its budget, reputation, points, car, two drivers, one engineer
 * and research levels, all defaulted so that a bare Team() gives a complete new team.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * Since every property has a default, decoding treats each field as optional, and any field
 * missing from the input takes these starting values.
 */
@Serializable
data class Team(
    val name: String = "Bloc Moteur",
    val budget: Long = 5_000_000,
    val reputation: Int = 50,
    val points: Int = 0,
    val car: Car = Car(),
    val drivers: List<Driver> = listOf(
        Driver("Jean Vitesse", 85, 70, 80, 250_000, 1_000_000),
        Driver("Marc Courbe", 75, 85, 60, 150_000, 600_000)
    ),
    // The engineer's first constructor parameter keeps its default value
    val engineers: List<Engineer> = listOf(
        Engineer(name = "Tony", efficiency = 70, creativity = 60, salaryPerWeek = 50_000, marketValue = 200_000)
    ),
    val rdLevels: RDLevels = RDLevels()
)
