/*
 * Holds the whole game in one serializable, immutable value: team, season and week, rivals,
 * calendar, markets, R&D, race, finances and standings. Every field has a default, so GameState()
 * builds a fresh first-season game. Because every field is a val, changing state means building a
 * new instance, for example with copy.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills missing fields from these defaults. The calendar
 * default is always generated for season 1, whatever currentSeason is passed. Each R&D type's next
 * level starts at 2.
 */
@Serializable
data class GameState(
    val directorName: String = "Directeur",
    val team: Team = Team(),
    val currentSeason: Int = 1,
    val currentWeek: Int = 1,
    
    val rivals: List<Rival> = defaultRivals(),
    val calendar: List<RaceEvent> = generateSeasonCalendar(1),
    val marketDrivers: List<Driver> = defaultMarket(),
    val marketEngineers: List<Engineer> = defaultEngineersMarket(),
    
    val activeRDProjects: List<RDProject> = emptyList(),
    val availableRDProjects: List<RDProject> = initialRDProposals(),
    val nextRDLevels: Map<RDType, Int> = mapOf(
        RDType.ENGINE to 2,
        RDType.AERO to 2,
        RDType.RELIABILITY to 2
    ),
    
    val activeRace: RaceState? = null,
    val lastRaceResult: RaceDebrief? = null,
    val pendingDecision: RaceDecision? = null,
    val raceNotifications: List<RaceNotification> = emptyList(),
    
    val currentScreen: GameScreen = GameScreen.DASHBOARD,
    val financeHistory: List<FinancialEntry> = emptyList(),
    val isCheatEnabled: Boolean = false,
    val cheatDetected: Boolean = false,
    val debtWeeks: Int = 0,
    val seasonResults: List<SeasonResult> = emptyList(),
    val driverStandings: List<DriverStanding> = emptyList(),
    val difficulty: Difficulty = Difficulty.INTERMÉDIAIRE,
    val isSetupComplete: Boolean = false,
    val isStaffCrisis: Boolean = false
)
