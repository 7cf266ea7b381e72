/*
 * Runs a racing-team management game around one GameState held in a StateFlow, where each public
 * action swaps in a new copy and most actions then persist it through SaveManager. A second flow
 * carries the narrative event shown to the player; setup, week advancement and the federation fine
 * set it, and handleChoice clears it. startRace builds a RaceState and launches a coroutine that
 * ticks every 200 ms, moving cars and changing tyre and engine values until every car has finished
 * or retired, and holding the race still while a decision is pending. exitRace then passes the
 * race to advanceWeek, which settles points, money, wear, R&D, the calendar and any season
 * rollover in a single update.
 */
package fr.pelneren.teammanagerbyblocmoteur.logic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.pelneren.teammanagerbyblocmoteur.model.Car
import fr.pelneren.teammanagerbyblocmoteur.model.Choice
import fr.pelneren.teammanagerbyblocmoteur.model.Difficulty
import fr.pelneren.teammanagerbyblocmoteur.model.Driver
import fr.pelneren.teammanagerbyblocmoteur.model.DriverRaceData
import fr.pelneren.teammanagerbyblocmoteur.model.DriverResult
import fr.pelneren.teammanagerbyblocmoteur.model.DriverStanding
import fr.pelneren.teammanagerbyblocmoteur.model.Engineer
import fr.pelneren.teammanagerbyblocmoteur.model.FinanceType
import fr.pelneren.teammanagerbyblocmoteur.model.FinancialEntry
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen
import fr.pelneren.teammanagerbyblocmoteur.model.GameState
import fr.pelneren.teammanagerbyblocmoteur.model.NarrativeEvent
import fr.pelneren.teammanagerbyblocmoteur.model.RDProject
import fr.pelneren.teammanagerbyblocmoteur.model.RaceChoice
import fr.pelneren.teammanagerbyblocmoteur.model.RaceDebrief
import fr.pelneren.teammanagerbyblocmoteur.model.RaceDecision
import fr.pelneren.teammanagerbyblocmoteur.model.RaceNotification
import fr.pelneren.teammanagerbyblocmoteur.model.RaceState
import fr.pelneren.teammanagerbyblocmoteur.model.RaceStrategy
import fr.pelneren.teammanagerbyblocmoteur.model.RivalRaceData
import fr.pelneren.teammanagerbyblocmoteur.model.SeasonResult
import fr.pelneren.teammanagerbyblocmoteur.model.TechnicalRaceStat
import fr.pelneren.teammanagerbyblocmoteur.model.defaultEngineersMarket
import fr.pelneren.teammanagerbyblocmoteur.model.defaultMarket
import fr.pelneren.teammanagerbyblocmoteur.model.generateSeasonCalendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * The UI reads uiState and currentEvent and calls the public methods; state changes go through
 * copy() inside update rather than by editing objects in place.
 */
class GameViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts as a default GameState; init replaces it with a loaded save when one exists.
     */
    private val _uiState = MutableStateFlow(GameState())
    val uiState: StateFlow<GameState> = _uiState.asStateFlow()

    /**
     * Null means no event is shown; advanceWeek fires all but its first random event only while
     * this is null.
     */
    private val _currentEvent = MutableStateFlow<NarrativeEvent?>(null)
    val currentEvent: StateFlow<NarrativeEvent?> = _currentEvent.asStateFlow()

    /**
     * Kept so simulateRace can cancel a previous loop before starting a new one, so that two loops
     * never move the same race.
     */
    private var raceJob: Job? = null

    init {
        // On essaie d'abord de charger
        val loaded = SaveManager.loadGame(application)
        // Without a save the default state is kept but sent to SETUP, so completeSetup runs before
        // any other screen is used.
        if (loaded != null) {
            _uiState.value = loaded
        } else {
            _uiState.update { it.copy(currentScreen = GameScreen.SETUP) }
        }
    }

    /**
     * Writes the whole current state. navigateTo, requestPitStop, changeStrategy, makeRaceDecision
     * and the race ticks do not call it, so their changes are stored only at the next saving call.
     */
    private fun autoSave() {
        SaveManager.saveGame(getApplication(), _uiState.value)
    }

    /**
     * Turns the current state into a string through SaveManager; importSaveData is its
     * counterpart.
     */
    fun exportSaveData(): String {
        return SaveManager.exportSave(_uiState.value)
    }

    fun importSaveData(json: String) {
        // A null result from SaveManager leaves the state unchanged and saves nothing; otherwise
        // everything, including the current screen, is replaced and saved at once.
        val importedState = SaveManager.importSave(json)
        if (importedState != null) {
            _uiState.value = importedState
            autoSave()
        }
    }

    /**
     * Budget and rival strength both depend on difficulty. For example, DIFFICILE gives 4,000,000
     * and adds 15 to every rival's powerLevel, while FACILE gives 15,000,000 and subtracts 10.
     */
    fun completeSetup(name: String, difficulty: Difficulty) {
        _uiState.update { state ->
            val startingBudget = when(difficulty) {
                Difficulty.FACILE -> 15000000L
                Difficulty.INTERMÉDIAIRE -> 8000000L
                Difficulty.DIFFICILE -> 4000000L
            }
            // Builds one zero-point row per team driver and per rival driver from the rosters
            // present at setup; advanceWeek and recruitDriver later find rows by name.
            val initialStandings = mutableListOf<DriverStanding>()
            state.team.drivers.forEach { initialStandings.add(DriverStanding(it.name, "Bloc Moteur")) }
            state.rivals.forEach { rival -> rival.drivers.forEach { initialStandings.add(DriverStanding(it, rival.name)) } }

            state.copy(
                directorName = name,
                team = state.team.copy(budget = startingBudget),
                currentScreen = GameScreen.DASHBOARD,
                driverStandings = initialStandings,
                difficulty = difficulty,
                isSetupComplete = true,
                rivals = state.rivals.map { rival -> 
                    val diffMod = when(difficulty) {
                        Difficulty.FACILE -> -10
                        Difficulty.DIFFICILE -> 15
                        Difficulty.INTERMÉDIAIRE -> 0
                    }
                    rival.copy(powerLevel = rival.powerLevel + diffMod)
                }
            )
        }
        // Set after the state update, so the dashboard opens with this event already showing.
        _currentEvent.value = ScenarioManager.getFirstDayEvent()
        autoSave()
    }

    /**
     * Codes are upper-cased first, so lower-case input works too; an unknown code changes nothing
     * but still triggers a save.
     */
    fun applyCheatCode(code: String) {
        when (code.uppercase()) {
            "PULSE", "DAVID" -> {
                // L'entrée « CODE PULSE » déclenche le sabotage de certains rivaux en course
                _uiState.update { state ->
                    state.copy(
                        financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "CODE PULSE : Sabotage Tiktok", 0L, FinanceType.INCOME),
                        isCheatEnabled = true
                    )
                }
            }
            "MAXBUDGET" -> {
                // Adds 50,000,000 along with a matching income entry, so the finance history
                // accounts for the money.
                _uiState.update { state ->
                    state.copy(
                        team = state.team.copy(budget = state.team.budget + 50000000L),
                        financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "TRICHE : Injection massive", 50000000L, FinanceType.INCOME)
                    )
                }
            }
            "RESET" -> {
                // Replaces the car with a default Car(), which drops its wear and any R&D
                // upgrades, and clears the cheat and staff-crisis flags; budget and points stay as
                // they are.
                _uiState.update { state ->
                    state.copy(
                        team = state.team.copy(
                            car = Car()
                        ),
                        isCheatEnabled = false,
                        isStaffCrisis = false
                    )
                }
            }
            "PELNEREN" -> {
                // Toggles the flag. In race ticks the flag sets cooling to 180, removes
                // condition-based failure and tyre wear, and adds 0.3 laps per tick; in
                // advanceWeek it brings a 15% weekly chance of a fine.
                _uiState.update { state ->
                    state.copy(isCheatEnabled = !state.isCheatEnabled)
                }
            }
            "RETROMOTION" -> {
                // Only switches the flag off; it does not remove the marker entry that the PULSE
                // code writes to the finance history.
                _uiState.update { it.copy(isCheatEnabled = false) }
            }
            else -> {}
        }
        // Saves after every code, recognised or not.
        autoSave()
    }

    /**
     * The choice computes the next state from the current one; clearing the event afterwards
     * closes the dialog.
     */
    fun handleChoice(choice: Choice) {
        _uiState.update { state ->
            choice.onSelected(state)
        }
        _currentEvent.value = null
        autoSave()
    }

    /**
     * Changes the screen only and is not saved on its own.
     */
    fun navigateTo(screen: GameScreen) {
        _uiState.update { it.copy(currentScreen = screen) }
    }

    /**
     * The first calendar entry is the next race, and an empty calendar starts nothing. Only
     * advanceWeek removes the race from the calendar.
     */
    fun startRace() {
        val currentRace = _uiState.value.calendar.firstOrNull() ?: return

        // Initialisation des données moteur
        val driversData = _uiState.value.team.drivers.associate { it.name to DriverRaceData() }
        // Rival cars are also keyed by driver name and carry their team name, which the loop uses
        // to look up that team's powerLevel.
        val rivalsData = mutableMapOf<String, RivalRaceData>()
        _uiState.value.rivals.forEach { rival ->
            rival.drivers.forEach { driver ->
                rivalsData[driver] = RivalRaceData(driver, rival.name)
            }
        }

        // Clears the previous race's notifications; finish order, pit state and weather start from
        // RaceState's defaults.
        _uiState.update {
            it.copy(
                activeRace = RaceState(
                    track = currentRace,
                    currentLap = 1,
                    lapProgress = 0f,
                    driversData = driversData,
                    rivalsData = rivalsData
                ),
                raceNotifications = emptyList()
            )
        }

        // Starts the tick loop for the race state that was just installed.
        simulateRace()
    }

    private fun simulateRace() {
        // Stops any loop still running from an earlier race.
        raceJob?.cancel()
        raceJob = viewModelScope.launch {
            // Exits once activeRace is null (after advanceWeek) or marked finished.
            while (true) {
                val currentRaceState = _uiState.value.activeRace
                if (currentRaceState == null || currentRaceState.isFinished) break

                // One tick every 200 ms; every per-tick figure below is measured in laps or in
                // degrees per tick.
                delay(200)

                // A 1.2% chance per tick, so about once every 83 ticks (around 17 s); no new
                // incident can start while one is waiting.
                if (Random.nextFloat() < 0.012f && _uiState.value.pendingDecision == null) {
                    triggerRaceIncident()
                }

                // While a decision is pending the loop keeps ticking but nothing moves, so the
                // race stays frozen until makeRaceDecision clears it.
                if (_uiState.value.pendingDecision == null) {
                    _uiState.update { state ->
                        val race = state.activeRace ?: return@update state
                        // Works on local copies, and the update lambda returns them in a new
                        // RaceState.
                        val finishOrder = race.finishOrder.toMutableList()
                        var pitTimer = race.pitTimer
                        var pitStopDriver = race.pitStopInProgress

                        val updatedDriversData = race.driversData.toMutableMap()

                        // pitTimer drops by one per tick while the car stands still. For example,
                        // 20 from requestPitStop means 20 ticks (about 4 s), then tyres return to
                        // 100 and the engine to 90 on the following tick.
                        if (pitStopDriver != null) {
                            if (pitTimer > 0) {
                                pitTimer--
                            } else {
                                // The pit driver has to be a key of driversData, because pit stops
                                // come from team drivers' names.
                                val old = updatedDriversData[pitStopDriver]!!
                                updatedDriversData[pitStopDriver] = old.copy(tireWear = 100f, engineTemp = 90f)
                                pitStopDriver = null
                            }
                        }

                        // Iterates over a snapshot so the map can be written inside the loop; cars
                        // that have finished, retired or are in the pits are skipped.
                        updatedDriversData.toList().forEach { (name, data) ->
                            if (data.isDnf || data.progress >= race.track.laps || name == pitStopDriver) return@forEach

                            // Looks up the driver's stats by name in the current team roster.
                            val driver = state.team.drivers.first { it.name == name }
                            // Temperatures above this value raise the failure risk. For example,
                            // reliability 60 gives 60/12 + 118 = 123.
                            val coolingEfficiency = if (state.isCheatEnabled) 180f else state.team.car.reliability / 12f + 118f
                            // For example, condition 80 adds 20/8000 = 0.0025 and a temperature of
                            // 133 against cooling 123 adds 10/2000 = 0.005, so the chance of
                            // failure per tick is 0.0075.
                            val failureChance = ( (if (state.isCheatEnabled) 0f else (100f - state.team.car.condition) / 8000f) + 
                                                 (data.engineTemp - coolingEfficiency).coerceAtLeast(0f) / 2000f )

                            // A car within 0.05 of the finish cannot suffer an engine failure.
                            if (Random.nextFloat() < failureChance && data.progress < race.track.laps - 0.05f) {
                                updatedDriversData[name] = data.copy(isDnf = true, dnfReason = "Casse Moteur")
                            } else {
                                // A fixed amount added to progress each tick, on top of the scaled
                                // base speed.
                                val strategyBonus = when(data.strategy) {
                                    RaceStrategy.ATTACK -> 0.007f
                                    RaceStrategy.CONSERVE -> -0.005f
                                    else -> 0f
                                }
                                val cheatBonus = if (state.isCheatEnabled) 0.3f else 0f
                                // Worn tyres (below 20) cut speed to 40%, an engine above 125 cuts
                                // it to 50%, and the car's condition scales it with a floor of
                                // 40%.
                                val tireFactor = if (data.tireWear < 20f) 0.4f else 1.0f
                                val heatFactor = if (data.engineTemp > 125f) 0.5f else 1.0f
                                val carFactor = (state.team.car.condition / 100f).coerceAtLeast(0.4f)
                                // For example, speed 80 plus enginePower 100 gives 180/6200 ≈
                                // 0.029 laps per tick.
                                val baseSpeed = (driver.speed + state.team.car.enginePower) / 6200f

                                // With every factor at 1 and ATTACK, 0.029 + 0.007 ≈ 0.036, plus
                                // up to 0.002 of random jitter.
                                val speedJitter = baseSpeed * tireFactor * heatFactor * carFactor + strategyBonus + cheatBonus + Random.nextFloat() * 0.002f
                                // The floor keeps every running car moving forward.
                                val speed = speedJitter.coerceAtLeast(0.0005f)
                                // The clamp keeps progress from passing the race distance, which
                                // the finish checks rely on.
                                val newProgress = (data.progress + speed).coerceAtMost(race.track.laps.toFloat())

                                // Records the finish only on the tick the line is crossed. Within
                                // one tick, team cars are added before rivals.
                                if (newProgress >= race.track.laps && data.progress < race.track.laps) {
                                    finishOrder.add(name)
                                }

                                // Tyres lose 0.25 per tick, so they fall from 100 to the 20
                                // threshold in 320 ticks. The engine gains 0.35 per tick on ATTACK
                                // and 0.02 otherwise, kept between 80 and 155.
                                updatedDriversData[name] = data.copy(
                                    progress = newProgress,
                                    tireWear = (data.tireWear - (if (state.isCheatEnabled) 0f else 0.25f)).coerceAtLeast(0f),
                                    engineTemp = (data.engineTemp + (if (data.strategy == RaceStrategy.ATTACK) 0.35f else 0.02f)).coerceIn(80f, 155f)
                                )
                            }
                        }

                        // New notifications go to the front, and only the five newest are kept in
                        // the new state.
                        val newNotifications = state.raceNotifications.toMutableList()
                        // Rival cars move on power alone, with no tyres, temperature or pit stops.
                        val updatedRivalsData = race.rivalsData.mapValues { (name, data) ->
                            if (data.isDnf || data.progress >= race.track.laps) return@mapValues data
                            // Finds the rival team by the team name stored at race start.
                            val rivalTeam = state.rivals.first { it.name == data.teamName }

                            // SABOTAGE TIKTOK / PULSE
                            val pulseTriggered = state.financeHistory.any { it.label.contains("CODE PULSE") || it.label.contains("CODE DAVID") }
                            // The PULSE code leaves a zero-amount entry labelled "CODE PULSE" in
                            // the finance history. While any such entry remains, each running car
                            // of these three named teams retires on its first tick, whatever the
                            // cheat flag says.
                            if ((rivalTeam.name.contains("DarkWeb") || rivalTeam.name == "Retro-Trichons" || rivalTeam.name == "Chromux Dinosorus") && pulseTriggered) {
                                newNotifications.add(0, RaceNotification("SABOTAGE : ${data.driverName} (Tiktok leur a fait mal)", "RIVAL"))
                                return@mapValues data.copy(isDnf = true, dnfReason = "Tiktok HS")
                            }

                            // A 0.07% chance per tick of a random rival retirement.
                            if (Random.nextFloat() < 0.0007f) {
                                newNotifications.add(0, RaceNotification("ABANDON : ${data.driverName} (${data.teamName})", "RIVAL"))
                                return@mapValues data.copy(isDnf = true, dnfReason = "Avarie")
                            }

                            // For example, powerLevel 90 gives 90/3100 ≈ 0.029 laps per tick plus
                            // up to 0.003 of jitter.
                            val speed = (rivalTeam.powerLevel / 3100f) + (Random.nextFloat() * 0.003f)
                            val newProgress = (data.progress + speed).coerceAtMost(race.track.laps.toFloat())
                            // As for team cars, a rival is added to finishOrder only on the tick
                            // it crosses the line.
                            if (newProgress >= race.track.laps && data.progress < race.track.laps) finishOrder.add(name)
                            data.copy(progress = newProgress)
                        }

                        // The race ends only when every car on both sides has finished or retired;
                        // the loop then exits on its next check.
                        val allFinished = (updatedDriversData.values.all { it.progress >= race.track.laps || it.isDnf }) &&
                                        (updatedRivalsData.values.all { it.progress >= race.track.laps || it.isDnf })

                        // The lap counter follows the team's leading car. For example, progress
                        // 12.4 shows lap 13 with lapProgress 0.4. An empty driver map gives 0.
                        val leadProgress = (updatedDriversData.values.map { it.progress }.maxOrNull() ?: 0f)
                        // currentLap is capped at the race length, so a finished leader shows the
                        // last lap rather than one beyond it.
                        state.copy(
                            activeRace = race.copy(
                                currentLap = (leadProgress.toInt() + 1).coerceAtMost(race.track.laps),
                                lapProgress = leadProgress % 1f,
                                driversData = updatedDriversData,
                                rivalsData = updatedRivalsData,
                                finishOrder = finishOrder,
                                isFinished = allFinished,
                                pitTimer = pitTimer,
                                pitStopInProgress = pitStopDriver
                            ),
                            raceNotifications = newNotifications.take(5)
                        )
                    }
                }
            }
        }
    }

    /**
     * Only one car can be in the pits at a time, and a request made while one is in progress is
     * ignored; a stop lasts 20 ticks.
     */
    fun requestPitStop(driverName: String) {
        _uiState.update { state ->
            val race = state.activeRace ?: return@update state
            if (race.pitStopInProgress != null) return@update state
            state.copy(activeRace = race.copy(pitStopInProgress = driverName, pitTimer = 20))
        }
    }

    /**
     * The name must be a key of driversData, so only drivers who started the race can change
     * strategy.
     */
    fun changeStrategy(driverName: String, strategy: RaceStrategy) {
        _uiState.update { state ->
            val race = state.activeRace ?: return@update state
            val updatedData = race.driversData.toMutableMap()
            val old = updatedData[driverName]!!
            updatedData[driverName] = old.copy(strategy = strategy)
            state.copy(activeRace = race.copy(driversData = updatedData))
        }
    }

    /**
     * Picks a random team car that is still running; a name missing from driversData counts as
     * retired, and nothing happens if no car is running.
     */
    private fun triggerRaceIncident() {
        val race = _uiState.value.activeRace ?: return
        val activeDrivers = _uiState.value.team.drivers.filter { !(race.driversData[it.name]?.isDnf ?: true) && (race.driversData[it.name]?.progress ?: 0f) < race.track.laps }
        if (activeDrivers.isEmpty()) return

        val driver = activeDrivers.random()
        val data = race.driversData[driver.name] ?: return

        // Incident Pluie
        if (Random.nextFloat() > 0.8f && race.weather == "Soleil") {
            // Under sun there is a 20% chance the incident becomes rain. Both choices switch the
            // weather to rain, so rain cannot trigger twice, and the second also pits the car for
            // 15 ticks.
            _uiState.update { it.copy(pendingDecision = RaceDecision("ALERTE MÉTÉO : PLUIE !", "La pluie s'invite sur le circuit ! La piste devient glissante. Que décidez-vous pour ${driver.name} ?", listOf(RaceChoice("Rester en piste (Danger)") { r -> r.copy(weather = "Pluie") }, RaceChoice("PIT : Pneus Pluie") { r -> r.copy(weather = "Pluie", pitStopInProgress = driver.name, pitTimer = 15) }))) }
            return
        }

        // Incident Technique
        val isOverheat = data.engineTemp > 120f
        _uiState.update { it.copy(pendingDecision = RaceDecision(if (isOverheat) "SURCHAUFFE CRITIQUE : ${driver.name}" else "INCIDENT TECHNIQUE : ${driver.name}", if (isOverheat) "Le bloc est à ${data.engineTemp.toInt()}°C ! Si on continue à ce rythme, le moteur va exploser." else "Une pièce semble s'être détachée sur un vibreur. Le pilote signale un manque d'appui.", listOf(RaceChoice("Forcer (Risque de Casse)") { r -> val newData = r.driversData.mapValues { (n, d) -> if (n == driver.name) d.copy(engineTemp = d.engineTemp + 12f) else d }; r.copy(driversData = newData) }, RaceChoice("Box : Réparations") { r -> r.copy(pitStopInProgress = driver.name, pitTimer = 25) }))) }
    }

    /**
     * Applies the chosen change to the current race and clears pendingDecision, which lets the
     * tick loop start moving cars again.
     */
    fun makeRaceDecision(choice: RaceChoice) {
        _uiState.update { state ->
            val race = state.activeRace
            state.copy(
                pendingDecision = null,
                activeRace = if (race != null) choice.onSelected(race) else null
            )
        }
    }

    /**
     * Does nothing without an active race; otherwise advanceWeek settles it, drops it from the
     * calendar and sets activeRace to null, which also stops the loop.
     */
    fun exitRace() {
        val race = _uiState.value.activeRace ?: return
        advanceWeek(race)
    }

    /**
     * Each cost is based on the wear being cleared. Condition is left as it is; advanceWeek
     * recomputes it from the three wear values.
     */
    fun repairPart(part: String) {
        _uiState.update { state ->
            var cost = 0L
            val car = state.team.car
            val updatedCar = when(part) {
                "engine" -> {
                    // For example, engineWear 50 costs 300,000; wear at 100 or more costs a flat
                    // 1,800,000.
                    cost = if (car.engineWear >= 100f) 1800000L else (car.engineWear * 6000f).toLong()
                    car.copy(engineWear = 0f)
                }
                "aero" -> {
                    cost = (car.aeroWear * 3500f).toLong()
                    car.copy(aeroWear = 0f)
                }
                "chassis" -> {
                    cost = (car.chassisWear * 4500f).toLong()
                    car.copy(chassisWear = 0f)
                }
                "full" -> {
                    // For example, condition 70 with wear 30/20/10 costs 450,000 + 60,000 + 30,000
                    // + 18,000 = 558,000.
                    cost = ((100f - car.condition) * 15000f).toLong() + (car.engineWear * 2000f + car.aeroWear * 1500f + car.chassisWear * 1800f).toLong()
                    car.copy(condition = 100f, engineWear = 0f, aeroWear = 0f, chassisWear = 0f)
                }
                else -> car
            }

            // If the budget is too small nothing changes, though the state is still saved; an
            // unknown part costs 0, leaves the car as it is and logs a 0 expense.
            if (state.team.budget >= cost) {
                state.copy(
                    team = state.team.copy(
                        budget = state.team.budget - cost,
                        car = updatedCar
                    ),
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Maintenance : $part", cost, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }

    /**
     * With a race state it also scores that race and opens the debrief; resultDebrief and
     * finalScreen are written inside the update lambda.
     */
    private fun advanceWeek(lastRaceState: RaceState? = null) {
        var resultDebrief: RaceDebrief? = null
        var finalScreen = GameScreen.DASHBOARD

        // Staff salaries are charged every week, race or not.
        _uiState.update { state ->
            val totalSalary = state.team.drivers.sumOf { it.salaryPerWeek } + state.team.engineers.sumOf { it.salaryPerWeek }
            var history = state.financeHistory + FinancialEntry(state.currentWeek, "Salaires Staff", totalSalary, FinanceType.EXPENSE)
            var budget = state.team.budget - totalSalary
            
            // For example, INTERMÉDIAIRE with reputation 40 gives 350,000 + 80,000 = 430,000.
            val sponsorship = when(state.difficulty) {
                Difficulty.FACILE -> 600000L
                Difficulty.INTERMÉDIAIRE -> 350000L
                Difficulty.DIFFICILE -> 200000L
            } + (state.team.reputation * 2000L)
            budget += sponsorship
            history = history + FinancialEntry(state.currentWeek, "Sponsor Hebdo", sponsorship, FinanceType.INCOME)

            var newPoints = state.team.points
            var newReputation = state.team.reputation
            var newRivals = state.rivals.toMutableList()
            val updatedStandings = state.driverStandings.toMutableList()
            var engineWear = state.team.car.engineWear
            var aeroWear = state.team.car.aeroWear
            var chassisWear = state.team.car.chassisWear
            var debtWeeks = state.debtWeeks

            val updatedResults = mutableListOf<DriverResult>()
            val technicalStats = mutableListOf<TechnicalRaceStat>()

            // GESTION COURSE
            finalScreen = state.currentScreen
            if (lastRaceState != null) {
                var myTeamPointsGained = 0
                // Final order is the finishers in the order they crossed the line, then the cars
                // that did not finish, sorted by distance covered. Points follow the index in this
                // merged list, and a retired car scores none.
                val allParticipants = lastRaceState.driversData.keys + lastRaceState.rivalsData.keys
                val dnfInRace = allParticipants.filter { !lastRaceState.finishOrder.contains(it) }
                // Cars that did not cross the line are ranked by distance covered; a name found in
                // neither map sorts last at -1.
                val sortedDnf = dnfInRace.sortedByDescending { name -> lastRaceState.driversData[name]?.progress ?: lastRaceState.rivalsData[name]?.progress ?: -1f }
                val fullOrder = lastRaceState.finishOrder + sortedDnf
                val pointsSystem = listOf(25, 18, 15, 12, 10, 8, 6, 4, 2, 1)

                fullOrder.forEachIndexed { index, name ->
                    val pPoints = if (index < pointsSystem.size) pointsSystem[index] else 0; val pPos = index + 1
                    // Standing points go by position to every car not marked DNF, so a running car
                    // ranked only by its distance still scores. For example, index 0 gives 25.
                    val standingIndex = updatedStandings.indexOfFirst { it.name == name }; if(standingIndex != -1 && !(lastRaceState.driversData[name]?.isDnf ?: lastRaceState.rivalsData[name]!!.isDnf)) updatedStandings[standingIndex] = updatedStandings[standingIndex].copy(points = updatedStandings[standingIndex].points + pPoints)
                    if (lastRaceState.driversData.containsKey(name)) {
                        val data = lastRaceState.driversData[name]!!
                        // A retired team car is still listed with its position, with 0 points and
                        // its reason for retiring.
                        if (!data.isDnf) { myTeamPointsGained += pPoints; updatedResults.add(DriverResult(name, "Bloc Moteur", pPos, pPoints)) }
                        else updatedResults.add(DriverResult(name, "Bloc Moteur", pPos, 0, data.dnfReason ?: "DNF"))
                    } else {
                        // Rival points go to the team as well as to the driver's standing row.
                        val rData = lastRaceState.rivalsData[name]!!; if (!rData.isDnf) { val rivalIndex = newRivals.indexOfFirst { it.name == rData.teamName }; if (rivalIndex != -1) newRivals[rivalIndex] = newRivals[rivalIndex].copy(points = newRivals[rivalIndex].points + pPoints) }
                    }
                }
                // Best team finish among OK results; 99 when there is none, which falls into the
                // 0.10 bracket.
                val bestMy = updatedResults.filter { it.status == "OK" }.minOfOrNull { it.pos } ?: 99
                val startingPrize = lastRaceState.track.prizeMoney
                val posMultiplier = when { bestMy == 1 -> 1.0f; bestMy == 2 -> 0.80f; bestMy == 3 -> 0.65f; bestMy in 4..5 -> 0.50f; bestMy in 6..10 -> 0.35f; bestMy in 11..15 -> 0.20f; else -> 0.10f }
                val difficultyMulti = when(state.difficulty) { Difficulty.FACILE -> 1.5f; Difficulty.INTERMÉDIAIRE -> 1.2f; Difficulty.DIFFICILE -> 1.0f }
                // For example, a 1,000,000 prize with a best finish of P2 (0.80) on INTERMÉDIAIRE
                // (1.2) gives 960,000; earnings never drop below 150,000.
                var raceEarnings = (startingPrize * posMultiplier * difficultyMulti).toLong().coerceAtLeast(150000L)
                // A bonus when two team cars finish OK in the top 10.
                if (updatedResults.count { it.pos <= 10 && it.status == "OK" } >= 2) {
                    val bonus = when(state.difficulty) { Difficulty.FACILE -> 300000L; Difficulty.INTERMÉDIAIRE -> 200000L; Difficulty.DIFFICILE -> 100000L }
                    raceEarnings += bonus
                }
                if (updatedResults.any { it.pos == 1 && it.status == "OK" }) newReputation += 10
                else if (bestMy <= 3) newReputation += 5
                else if (bestMy <= 10) newReputation += 2

                budget += raceEarnings; newPoints += myTeamPointsGained
                history = history + FinancialEntry(state.currentWeek, "Prime GP (P$bestMy)", raceEarnings, FinanceType.INCOME)

                // A base depending on difficulty plus up to 50,000 at random; the debrief shows
                // this figure as maintenanceCost.
                val travel = (when(state.difficulty) { Difficulty.FACILE -> 100000L; Difficulty.INTERMÉDIAIRE -> 180000L; Difficulty.DIFFICILE -> 250000L } + (Random.nextFloat() * 50000f)).toLong()
                budget -= travel
                history = history + FinancialEntry(state.currentWeek, "Logistique GP", travel, FinanceType.EXPENSE)

                // Each finishing car adds random wear; any retirement costs 2 reputation and sets
                // engine wear to 100, so the engine repair then costs the flat 1,800,000.
                lastRaceState.driversData.forEach { (name, data) ->
                    if (!data.isDnf) { engineWear += Random.nextFloat() * 14f; aeroWear += Random.nextFloat() * 7f; chassisWear += Random.nextFloat() * 5f }
                    else { newReputation = (newReputation - 2).coerceAtLeast(0); engineWear = 100f }
                    technicalStats.add(TechnicalRaceStat(name, data.engineTemp, data.tireWear, if(data.isDnf) 100f else 15f))
                }

                // DÉCLENCHEMENT DU RAPPORT
                finalScreen = GameScreen.DEBRIEF
                resultDebrief = RaceDebrief(trackName = lastRaceState.track.name, driverResults = updatedResults, totalReward = raceEarnings, totalPoints = myTeamPointsGained, maintenanceCost = travel, technicalStats = technicalStats)
            }

            // FRAUDE FEDE
            if (state.isCheatEnabled && Random.nextFloat() < 0.15f) {
                // With the cheat flag on there is a 15% chance each week of a 3,000,000 fine, 15
                // points lost and 25 reputation lost.
                newPoints = (newPoints - 15).coerceAtLeast(0); newReputation = (newReputation - 25).coerceAtLeast(0)
                history = history + FinancialEntry(state.currentWeek, "FRAUDE LA FEDE", 3000000L, FinanceType.EXPENSE)
                // This event is set inside the update, and the random events below can replace it
                // only on the first roll.
                _currentEvent.value = NarrativeEvent("fede_caught", "SANCTION LA FEDE", "Fraude technique détectée. Amende de 3M et retrait de 15 points !", emptyList())
                budget -= 3000000L
            }

            // Each week in debt costs 5 reputation. After more than four weeks, the negative
            // balance is scaled by 1.1, which deepens it: for example, -1,000,000 becomes
            // -1,100,000.
            if (budget < 0) {
                newReputation = (newReputation - 5).coerceAtLeast(0)
                if (debtWeeks > 4) {
                    budget = (budget * 1.1).toLong() // Intérêts
                    history = history + FinancialEntry(state.currentWeek, "INTÉRÊTS DETTE", (budget * -0.1).toLong(), FinanceType.EXPENSE)
                }
            }
            // Counts consecutive negative weeks and resets to 0 once the balance is back at or
            // above zero.
            debtWeeks = if (budget < 0) state.debtWeeks + 1 else 0

            // USURE
            val calculatedCondition = (100f - ((engineWear + aeroWear + chassisWear) / 3f)).coerceAtLeast(0f)
            var updatedCar = state.team.car.copy(condition = calculatedCondition, engineWear = engineWear, aeroWear = aeroWear, chassisWear = chassisWear)

            // R&D
            val completedOnes = state.activeRDProjects.filter { it.remainingWeeks <= 1 }
            completedOnes.forEach { updatedCar = it.impact(updatedCar) }

            // PROCHAINE SEMAINE (MISE À JOUR CALENDRIER)
            var nextRaces = if (lastRaceState != null) state.calendar.drop(1) else state.calendar
            var nextSeason = state.currentSeason
            var finalRivals = newRivals.toList()
            var nextPoints = newPoints
            val seasonResults = state.seasonResults.toMutableList()
            var nextDrivers = state.marketDrivers
            var nextEngineers = state.marketEngineers
            // At the end of a season, rank counts the team and rivals by points. The sort is
            // stable with the team listed first, so the team wins ties.
            if (nextRaces.isEmpty() && lastRaceState != null) {
                val myRank = (listOf(Pair(state.team.name, newPoints)) + newRivals.map { Pair(it.name, it.points) }).sortedByDescending { it.second }.indexOfFirst { it.first == state.team.name } + 1
                seasonResults.add(SeasonResult(nextSeason, myRank, newPoints))
                // For example, rank 2 on FACILE gives 7,000,000 × 1.5 = 10,500,000.
                val endSeasonPrize = (when(myRank) { 1 -> 10000000L; 2 -> 7000000L; 3 -> 5000000L; else -> 3000000L } * (if(state.difficulty == Difficulty.FACILE) 1.5f else 1.0f)).toLong()
                budget += endSeasonPrize
                history = history + FinancialEntry(state.currentWeek, "Prime Fin de Saison (Rang $myRank)", endSeasonPrize, FinanceType.INCOME)
                nextPoints = 0; nextSeason++
                nextRaces = generateSeasonCalendar(nextSeason)
                // Every points total is reset, a new calendar is generated, and the driver and
                // engineer markets are redrawn.
                finalRivals = newRivals.map { it.copy(points = 0) }
                updatedStandings.indices.forEach { updatedStandings[it] = updatedStandings[it].copy(points = 0) }
                nextDrivers = defaultMarket().shuffled().take(5); nextEngineers = defaultEngineersMarket().shuffled().take(8)
            } else if (state.currentWeek % 4 == 0) {
                nextDrivers = (state.marketDrivers + defaultMarket().random()).distinctBy { it.name }.take(8)
            }

            // Setting activeRace to null here also ends the race loop if it is still running.
            state.copy(
                team = state.team.copy(budget = budget, reputation = newReputation, points = nextPoints, car = updatedCar),
                currentWeek = state.currentWeek + 1, calendar = nextRaces, rivals = finalRivals,
                activeRace = null, lastRaceResult = resultDebrief, currentScreen = finalScreen,
                financeHistory = history, debtWeeks = debtWeeks, currentSeason = nextSeason,
                seasonResults = seasonResults, driverStandings = updatedStandings,
                activeRDProjects = state.activeRDProjects.filter { it.remainingWeeks > 1 }.map { it.copy(remainingWeeks = it.remainingWeeks - 1) },
                marketDrivers = nextDrivers, marketEngineers = nextEngineers
            )
        }

        // EVENT NARRATIF TRES RARE (10%)
        if (Random.nextFloat() > 0.90f) {
            // Each branch draws a new roll, so the chances cascade; only this first 10% branch can
            // replace an event already showing, such as the fine.
            _currentEvent.value = ScenarioManager.getMafiaDeal()
        } else if (Random.nextFloat() > 0.85f && _currentEvent.value == null) {
            _currentEvent.value = ScenarioManager.getSpyingEvent()
        } else if (Random.nextFloat() > 0.90f && _currentEvent.value == null) {
            _currentEvent.value = ScenarioManager.getMercatoDrama()
        } else if (Random.nextFloat() > 0.92f && _currentEvent.value == null) {
            _currentEvent.value = ScenarioManager.getSponsorCrisis()
        } else if (Random.nextFloat() > 0.95f && _currentEvent.value == null) {
            _currentEvent.value = ScenarioManager.getEngineBlownEvent()
        }

        // A single save covers the whole week.
        autoSave()
    }

    /**
     * Moves the project from the available list to the active one and adds a follow-up with an id
     * of the form "<type>_<level>"; if the budget is too small nothing changes, though the state
     * is still saved.
     */
    fun launchRDProject(project: RDProject) {
        _uiState.update { state ->
            if (state.team.budget >= project.cost) {
                // nextRDLevels holds the level of the next follow-up, so V1 is followed by V2, and a type
                // with no recorded level gets V2 too.
                // The follow-up costs 1.5× (for example, 1,000,000 becomes 1,500,000) and lasts
                // one week more.
                val nextLevel = state.nextRDLevels[project.type] ?: 2
                val currentList = state.availableRDProjects.filter { it.id != project.id }.toMutableList()
                val nextCost = (project.cost * 1.5).toLong()

                currentList.add(RDProject(id = "${project.type.name.lowercase()}_$nextLevel", name = "${project.name.split(" ")[0]} V$nextLevel", description = "Évolution technologique supérieure.", cost = nextCost, remainingWeeks = project.remainingWeeks + 1, type = project.type, nextLevel))

                val updatedLevels = state.nextRDLevels.toMutableMap(); updatedLevels[project.type] = nextLevel + 1

                state.copy(
                    team = state.team.copy(budget = state.team.budget - project.cost),
                    activeRDProjects = state.activeRDProjects + project,
                    availableRDProjects = currentList,
                    nextRDLevels = updatedLevels,
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Lancement R&D: ${project.name}", project.cost, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }

    /**
     * For example, marketValue 2,000,000 with reputation 30 costs 2,000,000 × 1.2 = 2,400,000; the
     * multiplier bottoms out at 0.5 once reputation reaches 100.
     */
    fun recruitDriver(newDriver: Driver, oldDriver: Driver?) {
        _uiState.update { state ->
            val driverCost = (newDriver.marketValue * (1.5f - (state.team.reputation / 100f)).coerceAtLeast(0.5f)).toLong()
            // A signing with no driver selected needs the vacant seat: with both seats taken it changes nothing.
            if (state.team.budget >= driverCost && (oldDriver != null || state.team.drivers.size < 2)) {
                // A named old driver is replaced in place; if that name is not on the team, the
                // new driver fills a free seat or, with both seats taken, the roster stays as it
                // is.
                val newDrivers = if (oldDriver != null) {
                    if (state.team.drivers.any { it.name == oldDriver.name }) state.team.drivers.map { if (it.name == oldDriver.name) newDriver else it }
                    else if (state.team.drivers.size < 2) state.team.drivers + newDriver
                    else state.team.drivers
                } else state.team.drivers + newDriver

                // The signed driver leaves the market and the old one, when given, goes back into
                // it.
                val updatedMarket = state.marketDrivers.filter { it.name != newDriver.name }.let { if (oldDriver != null) it + oldDriver else it }
                val updatedStandings = state.driverStandings.toMutableList()
                // A replacement takes over the old driver's standing row and keeps its points; a
                // new signing gets a zero row unless one with that name already exists.
                if (oldDriver != null) { val idx = updatedStandings.indexOfFirst { it.name == oldDriver.name }; if (idx != -1) updatedStandings[idx] = DriverStanding(newDriver.name, "Bloc Moteur", updatedStandings[idx].points) }
                else { if (updatedStandings.none { it.name == newDriver.name }) updatedStandings.add(DriverStanding(newDriver.name, "Bloc Moteur", 0)) }

                state.copy(
                    team = state.team.copy(drivers = newDrivers, budget = state.team.budget - driverCost),
                    marketDrivers = updatedMarket, driverStandings = updatedStandings,
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Recrutement : ${newDriver.name}", driverCost, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }

    /**
     * The team always keeps at least one driver; the released driver goes back to the market at no
     * cost, and their standing row remains.
     */
    fun fireDriver(driver: Driver) {
        _uiState.update { state ->
            if (state.team.drivers.size > 1) {
                val newRoster = state.team.drivers.filter { it.name != driver.name }
                state.copy(
                    team = state.team.copy(drivers = newRoster),
                    marketDrivers = state.marketDrivers + driver,
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Licenciement Pilote : ${driver.name}", 0, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }

    /**
     * There is no limit on roster size; the engineer is removed from the market by id, and the
     * purchase goes through only if the budget covers the market value.
     */
    fun recruitEngineer(newEngineer: Engineer) {
        _uiState.update { state ->
            if (state.team.budget >= newEngineer.marketValue) {
                val updatedRoster = state.team.engineers + newEngineer
                val updatedMarket = state.marketEngineers.filter { it.id != newEngineer.id }
                state.copy(
                    team = state.team.copy(engineers = updatedRoster, budget = state.team.budget - newEngineer.marketValue),
                    marketEngineers = updatedMarket,
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Staff technique : ${newEngineer.name}", newEngineer.marketValue, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }

    /**
     * At least one engineer always stays; the released engineer goes back to the market, and a 0
     * expense is logged.
     */
    fun fireEngineer(engineer: Engineer) {
        _uiState.update { state ->
            if (state.team.engineers.size > 1) {
                val newRoster = state.team.engineers.filter { it.id != engineer.id }
                state.copy(
                    team = state.team.copy(engineers = newRoster),
                    marketEngineers = state.marketEngineers + engineer,
                    financeHistory = state.financeHistory + FinancialEntry(state.currentWeek, "Licenciement Staff : ${engineer.name}", 0, FinanceType.EXPENSE)
                )
            } else state
        }
        autoSave()
    }
}
