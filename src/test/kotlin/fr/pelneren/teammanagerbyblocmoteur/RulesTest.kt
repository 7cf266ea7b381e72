/*
 * Checks the rules under the jobs: budget limits, driver prices, pit stops, race decisions,
 * prizes, debt, season end, cheat codes, research and narrative events. Most setups build a
 * GameState by copying the current one and loading it with load, which goes through the same
 * export and import as the settings screen. Finished races are built directly by playRace and
 * scored by exitRace. Live races are run by tickUntil on the main looper's clock. weekEntries
 * reads the ledger of the week just closed, since a race week moves currentWeek on by one.
 */
package fr.pelneren.teammanagerbyblocmoteur

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onAllNodesWithText
import fr.pelneren.teammanagerbyblocmoteur.model.Car
import fr.pelneren.teammanagerbyblocmoteur.model.Difficulty
import fr.pelneren.teammanagerbyblocmoteur.model.DriverRaceData
import fr.pelneren.teammanagerbyblocmoteur.model.RaceState
import fr.pelneren.teammanagerbyblocmoteur.model.RivalRaceData
import fr.pelneren.teammanagerbyblocmoteur.model.SeasonResult
import fr.pelneren.teammanagerbyblocmoteur.model.generateSeasonCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on. */
class RulesTest : AppTest() {

    /** Ends a race of the next round in which `order` crossed the line and `retired` broke down. */
    private fun playRace(order: List<String>, retired: Set<String> = emptySet()) {
        // The race is built on the next round of the calendar, so exitRace scores it as that
        // round.
        val track = state.calendar.first()
        val laps = track.laps.toFloat()
        // Finishers are placed at progress equal to the lap count. Retired cars stop at 2 and are
        // marked DNF; only the team's retired drivers get the engine-failure reason.
        val race = RaceState(
            track = track,
            driversData = state.team.drivers.associate { it.name to DriverRaceData(progress = if (it.name in retired) 2f else laps, isDnf = it.name in retired, dnfReason = "Casse Moteur".takeIf { _ -> it.name in retired }) },
            rivalsData = state.rivals.flatMap { r -> r.drivers.map { it to RivalRaceData(it, r.name, progress = if (it in retired) 2f else laps, isDnf = it in retired) } }.toMap(),
            finishOrder = order, isFinished = true
        )
        // The race is put in place through the import, as a saved state would be. exitRace then
        // scores it and closes the week.
        load(state.copy(activeRace = race))
        vm.exitRace()
        rule.waitForIdle()
    }

    /**
     * Answers every pending decision with the given choice and advances 200 ms at a time. It gives
     * up after 5000 ticks, and the final assertion turns a timeout into a failure.
     */
    private fun tickUntil(answer: Int = 0, done: () -> Boolean) {
        var ticks = 0
        while (!done() && ticks++ < 5000) {
            state.pendingDecision?.let { vm.makeRaceDecision(it.choices[answer]) }
            tick()
        }
        assertTrue(done())
    }

    /**
     * The race week has already moved currentWeek on, so the entries of the week just played are
     * those tagged currentWeek − 1.
     */
    private fun weekEntries() = state.financeHistory.filter { it.week == state.currentWeek - 1 }.associate { it.label to it.amount }

    @Test fun budgetGuardsRefuseWhatTheBudgetCannotPay() {
        startGame()
        // A 499_999 budget is one below the 500k of Turbo V1. Engine wear is raised so that the
        // repair also has a cost to refuse.
        load(state.copy(team = state.team.copy(budget = 499_999L, car = state.team.car.copy(engineWear = 90f))))
        val before = state
        vm.recruitDriver(state.marketDrivers.first { it.name == "Sergio Puissance" }, state.team.drivers[1])
        vm.recruitEngineer(state.marketEngineers.first())
        vm.repairPart("engine")
        vm.launchRDProject(state.availableRDProjects.first { it.name == "Turbo V1" })
        // Every refused purchase must leave the state exactly as it was.
        assertEquals(before, state)

        load(state.copy(team = state.team.copy(budget = 500_000L)))
        vm.launchRDProject(state.availableRDProjects.first { it.name == "Turbo V1" })
        // A budget equal to the cost is accepted and leaves exactly 0, so the check allows
        // spending down to zero.
        assertEquals(0L, state.team.budget)
        assertEquals(listOf("Turbo V1"), state.activeRDProjects.map { it.name })
    }

    @Test fun driverPriceFollowsReputationAndTheStandingFollowsTheSeat() {
        startGame()
        load(state.copy(team = state.team.copy(reputation = 100), driverStandings = state.driverStandings.map { it.copy(points = 7) }))
        val (jean, marc) = state.team.drivers
        val before = state
        // With both seats full and no seat chosen, the recruitment is refused and nothing changes.
        vm.recruitDriver(state.marketDrivers.first { it.name == "Sergio Puissance" }, null)
        assertEquals(before, state)
        vm.recruitDriver(state.marketDrivers.first { it.name == "Sergio Puissance" }, marc)
        // At reputation 100 Sergio Puissance costs 600k, against 1200k at the starting 50
        // (JobsTest), so 8_000_000 − 600_000 = 7_400_000.
        assertEquals(8_000_000L - 600_000L, state.team.budget)
        // The newcomer takes over the replaced driver's 7 points in the standings, and the
        // replaced driver's entry is removed.
        assertEquals(7, state.driverStandings.single { it.name == "Sergio Puissance" }.points)
        assertTrue(state.driverStandings.none { it.name == "Marc Courbe" })

        vm.fireDriver(jean)
        vm.recruitDriver(state.marketDrivers.first { it.name == "George Talent" }, null)
        assertEquals(listOf("Sergio Puissance", "George Talent"), state.team.drivers.map { it.name })
        // A driver signed into a vacant seat starts at 0 points. George Talent costs 1400k at
        // reputation 100: 7_400_000 − 1_400_000 = 6_000_000.
        assertEquals(0, state.driverStandings.single { it.name == "George Talent" }.points)
        assertEquals(7_400_000L - 1_400_000L, state.team.budget)
        load(state.copy(team = state.team.copy(reputation = 200)))
        vm.recruitDriver(state.marketDrivers.first { it.name == "Charles Eclair" }, state.team.drivers[1])
        // At reputation 200 Charles Eclair costs 1250k: 6_000_000 − 1_250_000 = 4_750_000.
        assertEquals(6_000_000L - 1_250_000L, state.team.budget)
    }

    @Test fun pitStopTakesOneCarAtATimeAndRefitsItAfterItsTimer() {
        startGame()
        vm.startRace()
        val (a, b) = state.team.drivers.map { it.name }
        vm.requestPitStop(a)
        vm.requestPitStop(b)
        assertEquals(a, state.activeRace!!.pitStopInProgress)
        // The race keeps running while the first car waits in the pit: the other car moves on
        // while the pitted one stays at progress 0.
        tickUntil { state.activeRace!!.driversData[b]!!.progress > 0.2f }
        assertEquals(a, state.activeRace!!.pitStopInProgress)
        assertEquals(0f, state.activeRace!!.driversData[a]!!.progress)

        tickUntil { state.activeRace!!.pitStopInProgress == null }
        val race = state.activeRace!!
        // The pitted car went out on fresh tyres later, so by the time its stop ends the other car
        // has worn its tyres less.
        assertTrue(race.driversData[a]!!.tireWear > race.driversData[b]!!.tireWear)
        vm.requestPitStop(b)
        assertEquals(b, state.activeRace!!.pitStopInProgress)
        assertEquals(20, state.activeRace!!.pitTimer)
        // Every car is set to progress 6 on the fifth track of season 1, with b still in the pit.
        // The first PIT button must stay enabled in that state.
        load(state.copy(activeRace = race.copy(track = generateSeasonCalendar(1)[4], driversData = race.driversData.mapValues { it.value.copy(progress = 6f) }, pitStopInProgress = b)))
        rule.onAllNodesWithText("PIT")[0].assertIsEnabled()
    }

    @Test fun raceDecisionHoldsTheRaceUntilItsChoiceApplies() {
        startGame()
        var races = 0
        // Up to 20 races are run until one raises a decision. A race that ends without one is left
        // and its week's event closed before the next try.
        while (state.pendingDecision == null && races++ < 20) {
            vm.startRace()
            var ticks = 0
            while (state.pendingDecision == null && !state.activeRace!!.isFinished && ticks++ < 5000) tick()
            if (state.pendingDecision == null) { vm.exitRace(); closeEvent() }
        }
        val decision = state.pendingDecision!!
        val held = state.activeRace!!
        repeat(3) { tick() }
        // While a decision is pending, ticks leave the race state exactly as it was.
        assertEquals(held, state.activeRace)

        vm.makeRaceDecision(decision.choices[1])
        assertNull(state.pendingDecision)
        val race = state.activeRace!!
        // Choice 1 sends the driver named in the decision to the pit. A weather alert also turns
        // the weather to rain and shortens the stop.
        val driver = race.pitStopInProgress!!
        assertTrue(driver in decision.title + decision.description)
        if (decision.title.startsWith("ALERTE MÉTÉO")) {
            assertEquals("Pluie", race.weather)
            assertEquals(15, race.pitTimer)
        } else {
            assertEquals(25, race.pitTimer)
        }
    }

    @Test fun prizeFollowsPositionAndDifficultyAndRetirementsCost() {
        startGame("FACILE")
        val (jean, marc) = state.team.drivers.map { it.name }
        val rivals = state.rivals.flatMap { it.drivers }
        // Rival 0 wins, the team takes P2 and P3, and rival 1 is fourth.
        playRace(listOf(rivals[0], jean, marc) + rivals.drop(1))
        var week = weekEntries()
        // On FACILE the sponsor pays 700k and the P2 prize is 1500k. Logistics is only checked
        // within 100k–150k.
        assertEquals(700_000L, week["Sponsor Hebdo"])
        assertEquals(1_500_000L, week["Prime GP (P2)"])
        assertTrue(week.getValue("Logistique GP") in 100_000L..150_000L)
        assertEquals(55, state.team.reputation)
        assertEquals(33, state.team.points)
        // Points are 18 + 15 = 33 for the team. Rival team 0 gets 25 for its winner plus 12 for
        // its second driver, who finished fourth.
        assertEquals(25 + 12, state.rivals[0].points)

        load(state.copy(difficulty = Difficulty.DIFFICILE))
        // On DIFFICILE both team cars and rival 0's two cars retire, so the standings keep 18 and
        // 15 and the team points stay at 33.
        playRace(rivals.drop(2), retired = setOf(jean, marc, rivals[0], rivals[1]))
        assertEquals(listOf(18, 15), listOf(jean, marc).map { n -> state.driverStandings.single { it.name == n }.points })
        week = weekEntries()
        // With no finisher the prize entry is labelled P99 and pays 150k. Reputation falls from 55
        // to 51.
        assertEquals(150_000L, week["Prime GP (P99)"])
        assertEquals(51, state.team.reputation)
        assertEquals(33, state.team.points)
        // The two engine failures leave engine wear at 100.
        assertEquals(100f, state.team.car.engineWear)
        assertEquals(listOf("Casse Moteur", "Casse Moteur"), state.lastRaceResult!!.driverResults.map { it.status })
    }

    @Test fun debtCostsReputationAndBearsInterestAfterFourWeeksInTheRed() {
        startGame()
        // The loaded state is already in its fourth week of debt.
        load(state.copy(team = state.team.copy(budget = -20_000_000L), debtWeeks = 4))
        raceWeek()
        assertFalse(weekEntries().containsKey("INTÉRÊTS DETTE"))
        assertEquals(5, state.debtWeeks)
        // Week five in the red adds no interest yet. Reputation ends at 55, against the 60 that a
        // normal week brings.
        assertEquals(55, state.team.reputation)

        val before = state.team.budget
        raceWeek()
        val week = weekEntries()
        val beforeInterest = before - week.getValue("Salaires Staff") + week.getValue("Sponsor Hebdo") +
            week.getValue("Prime GP (P1)") - week.getValue("Logistique GP")
        // From week six the negative balance is multiplied by 1.1 after the week's other entries.
        // For example, −20_000_000 becomes −22_000_000.
        assertEquals((beforeInterest * 1.1).toLong(), state.team.budget)
        // The ledger records the interest as −0.1 of the new budget, so −22_000_000 gives an entry
        // of 2_200_000.
        assertEquals((state.team.budget * -0.1).toLong(), week["INTÉRÊTS DETTE"])
        assertEquals(6, state.debtWeeks)

        load(state.copy(team = state.team.copy(budget = 1_000_000L)))
        raceWeek()
        // Any week that ends in the black resets the debt counter to 0.
        assertEquals(0, state.debtWeeks)
    }

    @Test fun lastRoundEndsTheSeason() {
        startGame()
        load(state.copy(
            calendar = state.calendar.takeLast(1), team = state.team.copy(points = 100),
            rivals = state.rivals.mapIndexed { i, r -> r.copy(points = if (i == 0) 500 else 10) },
            driverStandings = state.driverStandings.map { it.copy(points = 7) }
        ))
        raceWeek()
        // Team points are 100 + 43 = 143. That is second behind the rival loaded with 500, so the
        // season is recorded as season 1, rank 2.
        assertEquals(listOf(SeasonResult(1, 2, 143)), state.seasonResults)
        assertEquals(7_000_000L, weekEntries()["Prime Fin de Saison (Rang 2)"])
        assertEquals(2, state.currentSeason)
        // The new season gets the season-2 calendar, zeroed points for the team, rivals and
        // drivers, and refilled markets of 5 drivers and 8 engineers.
        assertEquals(generateSeasonCalendar(2), state.calendar)
        assertEquals(0, state.team.points)
        assertTrue(state.rivals.all { it.points == 0 } && state.driverStandings.all { it.points == 0 })
        assertEquals(5, state.marketDrivers.size)
        assertEquals(8, state.marketEngineers.size)
    }

    @Test fun cheatCodesAndAnUnknownOne() {
        startGame()
        // Codes are matched without regard to case, and each one records a labelled entry in the
        // ledger.
        vm.applyCheatCode("pulse")
        assertTrue(state.isCheatEnabled)
        assertTrue(state.financeHistory.any { it.label.contains("CODE PULSE") })
        vm.applyCheatCode("RETROMOTION")
        assertFalse(state.isCheatEnabled)
        vm.applyCheatCode("DAVID")
        assertTrue(state.isCheatEnabled)
        vm.applyCheatCode("PELNEREN")
        assertFalse(state.isCheatEnabled)
        // Using the same code again switches cheat mode back on, after a first use turned it off.
        vm.applyCheatCode("PELNEREN")
        assertTrue(state.isCheatEnabled)

        load(state.copy(team = state.team.copy(car = Car(enginePower = 99, engineWear = 40f))))
        vm.applyCheatCode("RESET")
        // RESET replaces the car with the default Car and turns cheat mode off.
        assertEquals(Car(), state.team.car)
        assertFalse(state.isCheatEnabled)

        val budget = state.team.budget
        vm.applyCheatCode("MAXBUDGET")
        assertEquals(budget + 50_000_000L, state.team.budget)
        // MAXBUDGET adds 50_000_000, and its ledger entry is the last one.
        assertEquals(50_000_000L, state.financeHistory.last().amount)

        val before = state
        vm.applyCheatCode("TURBO")
        // An unknown code changes nothing in the state.
        assertEquals(before, state)
    }

    @Test fun pulseSabotageRetiresTheDarkWebCarsWhichTheRankingShowsAsDnf() {
        startGame()
        vm.applyCheatCode("PULSE")
        vm.startRace()
        tickUntil { state.activeRace!!.rivalsData.values.any { it.isDnf } }
        val rivals = state.activeRace!!.rivalsData.values
        val darkWeb = rivals.filter { it.teamName == "Team DarkWeb" || it.teamName == "DarkWeb Trichons" }
        // With the sabotage code on, all four cars of the two DarkWeb teams retire with the same
        // reason.
        assertTrue(darkWeb.size == 4 && darkWeb.all { it.isDnf && it.dnfReason == "Tiktok HS" })
        // Each retired rival must show exactly one DNF label in the live ranking.
        assertEquals(rivals.count { it.isDnf }, rule.onAllNodesWithText("DNF").fetchSemanticsNodes().size)
        assertTrue(state.raceNotifications.any { it.message.startsWith("SABOTAGE") })

        tickUntil { state.activeRace!!.isFinished }
        // With the sabotage on, the team's two drivers take the first two places.
        assertEquals(state.team.drivers.map { it.name }.toSet(), state.activeRace!!.finishOrder.take(2).toSet())
    }

    @Test fun researchCompletesAfterItsWeeksAndChainsItsLevels() {
        startGame()
        vm.launchRDProject(state.availableRDProjects.first { it.name == "Aileron V1" })
        vm.launchRDProject(state.availableRDProjects.first { it.name == "Aileron V2" })
        // Launching V1 and V2 leaves V3 as the only aero project on offer, at 675k, 3 weeks and
        // level 3.
        val v3 = state.availableRDProjects.single { it.type.name == "AERO" }
        assertEquals(listOf("aero_3", "Aileron V3", 675_000L, 3, 3), listOf(v3.id, v3.name, v3.cost, v3.remainingWeeks, v3.level))

        raceWeek()
        // One week finishes V1 and raises aero from 65 to 70, while V2 reaches 50%. The next week
        // ends V2 at 75.
        assertEquals(70, state.team.car.aerodynamics)
        assertEquals(listOf(50), state.activeRDProjects.map { it.progress })
        raceWeek()
        assertEquals(75, state.team.car.aerodynamics)
        assertTrue(state.activeRDProjects.isEmpty())
    }

    @Test fun brokenEngineCostsAFlatReplacement() {
        startGame()
        load(state.copy(team = state.team.copy(car = state.team.car.copy(engineWear = 100f))))
        click("GARAGE")
        shows("HORS D'USAGE")
        // A broken engine is replaced at a flat 1800k, not at 6000 per point of wear, which would
        // be 600k at 100.
        shows("1800k $")
        click("REMPLACER")
        assertEquals(8_000_000L - 1_800_000L, state.team.budget)
        assertEquals(0f, state.team.car.engineWear)
    }

    @Test fun everyNarrativeEventComesUpInTheRaceWeeks() {
        startGame()
        val seen = mutableSetOf<String>()
        var weeks = 0
        // Race weeks are run until all five event ids have come up, with a cap of 2000 weeks.
        // Weeks with no event are skipped.
        while (seen.size < 5 && weeks++ < 2000) {
            raceWeek()
            val event = vm.currentEvent.value ?: continue
            seen += event.id
            if (event.id == "engine_blown") {
                val budget = state.team.budget
                vm.handleChoice(event.choices[0])
                // The first choice of engine_blown sets engine wear to 50 and chassis wear to 0,
                // and costs 1_500_000.
                assertEquals(50f, state.team.car.engineWear)
                assertEquals(0f, state.team.car.chassisWear)
                assertEquals(budget - 1_500_000L, state.team.budget)
            }
            closeEvent()
        }
        assertEquals(setOf("mafia_deal", "spying", "mercato_drama", "sponsor_crisis", "engine_blown"), seen)
    }
}
