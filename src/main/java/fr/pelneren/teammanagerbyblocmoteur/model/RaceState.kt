/*
 * Immutable race snapshot: event, lap position, driver and rival data, finish order, weather, pit
 * state.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * Only track, driversData and rivalsData lack defaults, so every construction must pass them.
 */
@Serializable
data class RaceState(
    val track: RaceEvent,
    val currentLap: Int = 1,
    val lapProgress: Float = 0f,
    val driversData: Map<String, DriverRaceData>,
    val rivalsData: Map<String, RivalRaceData>,
    val finishOrder: List<String> = emptyList(),
    val isFinished: Boolean = false,
    val weather: String = "Soleil",
    val pitStopInProgress: String? = null,
    val pitTimer: Int = 0
)
