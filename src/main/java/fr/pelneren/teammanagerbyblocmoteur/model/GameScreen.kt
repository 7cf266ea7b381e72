/*
 * Serializable set of screen identifiers the game can show.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

@Serializable
enum class GameScreen { DASHBOARD, RD, CALENDAR, DRIVERS, FINANCE, STAFF, SETUP, SETTINGS, GARAGE, DEBRIEF, PALMARES, STANDINGS }
