/*
 * Drives each job of the game end to end through the real activity and its Compose screens, using
 * the AppTest helpers to start, click, read the state and advance race weeks. Most tests begin
 * with startGame, so they run on the default INTERMÉDIAIRE difficulty with the first-day event
 * already closed. They then check both what the screen shows and the GameState behind it. Race
 * weeks are run with raceWeek, and the debrief and its event are closed with closeEvent and back
 * before other screens are opened. Amounts on screen are matched in thousands, e.g. 7_500_000
 * shows as "7500k $".
 */
package fr.pelneren.teammanagerbyblocmoteur

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowInsetsControllerCompat
import fr.pelneren.teammanagerbyblocmoteur.logic.SaveManager
import fr.pelneren.teammanagerbyblocmoteur.model.Difficulty
import fr.pelneren.teammanagerbyblocmoteur.model.FinanceType
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen
import fr.pelneren.teammanagerbyblocmoteur.model.RaceStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test per job of the game, each driven through the screens as a player does. */
class JobsTest : AppTest() {

    @Test fun startOpensFullScreenOnSetupThenOnTheSavedGame() {
        start()
        shows("COMMENCER LA SAISON")
        // The controller reads the live window, so the assertions check the behaviour set on the
        // activity's window, not a copy.
        val controller = WindowInsetsControllerCompat(activity().window, activity().window.decorView)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)
        // Resetting the behaviour and then sending a focus gain shows that onWindowFocusChanged
        // puts swipe-to-show bars back, not just onCreate.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        activity().onWindowFocusChanged(true)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)

        // startGame calls start again, which closes the first scenario, so the setup screen is
        // seen twice: once bare and once to create the game.
        startGame(name = "Ada")
        click("R&D")
        clickNth("LANCER LA RECHERCHE", 0)
        // A second start is a fresh launch that reads the save, so the R&D screen and the name
        // must come back from storage. This shows that the current screen is saved too.
        start()
        assertEquals(GameScreen.RD, state.currentScreen)
        shows("LABORATOIRE DE RECHERCHE")
        assertEquals("Ada", state.directorName)
    }

    @Test fun newGameSetsBudgetRivalsStandingsAndOffersTheFirstDayEvent() {
        newGame(difficulty = "DIFFICILE", name = "Ada")
        assertEquals(Difficulty.DIFFICILE, state.difficulty)
        assertEquals(4_000_000L, state.team.budget)
        // On DIFFICILE these five rival power levels are expected in this order. The same test
        // expects 12 entries in the driver standings and a starting budget of 4000k.
        assertEquals(listOf(101, 90, 98, 93, 97), state.rivals.map { it.powerLevel })
        assertEquals(12, state.driverStandings.size)
        shows("BUDGET: 4000k $")
        shows("Directeur : Ada")
        shows("L'Héritage de Bloc Moteur")
    }

    @Test fun narrativeEventChoiceAppliesAndTheFederationFineCloses() {
        newGame()
        shows("Bienvenue, Chef")
        shows("+10 Fiabilité, -500k Budget")
        click("Priorité Fiabilité")
        assertNull(vm.currentEvent.value)
        rule.onNodeWithText("L'Héritage de Bloc Moteur").assertDoesNotExist()
        assertEquals(90, state.team.car.reliability)
        // The choice applied its effect: reliability went from 80 to 90, and the budget went from
        // 8_000_000 down 500_000 to 7_500_000.
        assertEquals(7_500_000L, state.team.budget)

        vm.applyCheatCode("PELNEREN")
        var weeks = 0
        // Each pass closes the pending event and plays a race week, until the federation's event
        // comes up. The cap of 500 weeks turns a loop that never ends into a failed assertion
        // instead of a hang.
        while (vm.currentEvent.value?.id != "fede_caught" && weeks++ < 500) {
            closeEvent()
            raceWeek()
        }
        assertEquals("fede_caught", vm.currentEvent.value?.id)
        assertTrue(state.financeHistory.any { it.label == "FRAUDE LA FEDE" && it.amount == 3_000_000L })
        // The event comes up after the week, while the debrief is shown. Going back to the
        // dashboard is where its dialog, titled SANCTION LA FEDE, is expected.
        back()
        shows("SANCTION LA FEDE")
        val before = state
        click("FERMER")
        assertNull(vm.currentEvent.value)
        // The whole state is compared, so closing this event must leave every field unchanged, the
        // budget included.
        assertEquals(before, state)
    }

    @Test fun dashboardShowsTheTeamAndLeadsToEveryScreenAndBack() {
        startGame(name = "Ada")
        listOf("BLOC MOTEUR", "Directeur : Ada", "SAISON 1 - SEMAINE 1", "BUDGET: 8000k $", "RÉPUTATION: 50", "POINTS: 0",
            "PUISSANCE: 70 | AÉRO: 65", "FIABILITÉ: 80 | ÉTAT: 100%", "Le Rocher Urbain", "5 TOURS | PRIME: 1000k $").forEach { shows(it) }
        mapOf(
            "R&D" to GameScreen.RD, "CALENDRIER" to GameScreen.CALENDAR, "PILOTES" to GameScreen.DRIVERS, "STAFF" to GameScreen.STAFF,
            "GARAGE" to GameScreen.GARAGE, "FINANCES" to GameScreen.FINANCE, "CLASSEMENT" to GameScreen.STANDINGS,
            "PALMARÈS" to GameScreen.PALMARES, "DEBRIEF" to GameScreen.DEBRIEF, "PARAMÈTRES" to GameScreen.SETTINGS
        ).forEach { (button, screen) ->
            click(button)
            // Each dashboard button must set the matching GameScreen. The race button must be gone
            // while that screen is shown, and back must return to the dashboard.
            assertEquals(screen, state.currentScreen)
            rule.onNodeWithText("LANCER LA COURSE").assertDoesNotExist()
            back()
            assertEquals(GameScreen.DASHBOARD, state.currentScreen)
            shows("LANCER LA COURSE")
        }
    }

    @Test fun researchLaunchesWhenTheBudgetAllowsAndOffersTheNextLevel() {
        startGame()
        click("R&D")
        shows("Aucune recherche en cours.")
        clickNth("LANCER LA RECHERCHE", 0)
        assertEquals(listOf("Turbo V1"), state.activeRDProjects.map { it.name })
        // The new project starts at 0%, and its 500k cost is taken at once (8000k to 7500k). Turbo
        // V2 then shows as the next level, at 750k and 3 weeks.
        shows("0%")
        shows("BUDGET: 7500k $")
        shows("Turbo V2")
        shows("750k $")
        shows("3 SEM.")
    }

    @Test fun driversAreRecruitedInPlaceOfTheSelectedOneAndFiredButNeverTheLast() {
        startGame()
        click("PILOTES")
        // Selecting Marc Courbe first marks the seat to replace, so the recruit takes his place
        // and Jean Vitesse keeps his.
        click("Marc Courbe")
        click("Sergio Puissance")
        shows("SIGNATURE : Sergio Puissance")
        shows("Coût : 1200k $")
        click("RECRUTER")
        assertEquals(listOf("Jean Vitesse", "Sergio Puissance"), state.team.drivers.map { it.name })
        // Sergio Puissance costs 1200k at the starting reputation: 8_000_000 − 1_200_000 =
        // 6_800_000. The replaced driver goes back to the market.
        assertEquals(6_800_000L, state.team.budget)
        assertTrue(state.marketDrivers.any { it.name == "Marc Courbe" })

        rule.onAllNodesWithContentDescription("Licencier")[0].performClick()
        click("LICENCIER")
        assertEquals(listOf("Sergio Puissance"), state.team.drivers.map { it.name })
        shows("SIÈGE VACANT")
        // After the first firing only one driver is left. The second attempt goes through the same
        // dialog, but the list must still hold that last driver.
        rule.onAllNodesWithContentDescription("Licencier")[0].performClick()
        click("LICENCIER")
        assertEquals(listOf("Sergio Puissance"), state.team.drivers.map { it.name })
    }

    @Test fun engineersAreRecruitedAndFiredButNeverTheLast() {
        startGame()
        click("STAFF")
        shows("EFFICACITÉ: 70 | CRÉATIVITÉ: 60 | 50k/sem")
        shows("2000k $")
        clickNth("ENGAGER", 0)
        assertEquals(listOf("Tony", "Alexandre"), state.team.engineers.map { it.name })
        // Hiring the first market engineer costs 2000k, so 8_000_000 − 2_000_000 = 6_000_000, and
        // he leaves the market.
        assertEquals(6_000_000L, state.team.budget)
        assertTrue(state.marketEngineers.none { it.name == "Alexandre" })

        // Engineers have no confirmation dialog here: the icon fires at once, and the last one
        // cannot be fired.
        rule.onAllNodesWithContentDescription("Licencier")[0].performClick()
        rule.waitForIdle()
        assertEquals(listOf("Alexandre"), state.team.engineers.map { it.name })
        rule.onAllNodesWithContentDescription("Licencier")[0].performClick()
        rule.waitForIdle()
        assertEquals(listOf("Alexandre"), state.team.engineers.map { it.name })
    }

    @Test fun garageChargesThePriceItShows() {
        startGame()
        raceWeek()
        closeEvent()
        back()
        click("GARAGE")
        // The engine repair price is engineWear × 6000, cut to whole dollars. For example, a wear
        // of 15 costs 90_000 and shows as "90k $".
        val engineCost = (state.team.car.engineWear * 6000f).toLong()
        shows("${engineCost / 1000}k $")
        var budget = state.team.budget
        clickNth("RÉPARER", 0)
        assertEquals(0f, state.team.car.engineWear)
        assertEquals(budget - engineCost, state.team.budget)

        val car = state.team.car
        // The full overhaul charges 15000 per missing point of condition, plus 1500 per point of
        // aero wear and 1800 per point of chassis wear. The two wear terms are summed before being
        // cut to a Long. For example, condition 95 with aero 10 and chassis 5 gives 75_000 +
        // 24_000 = 99_000.
        val fullCost = ((100f - car.condition) * 15000f).toLong() + (car.aeroWear * 1500f + car.chassisWear * 1800f).toLong()
        shows("${fullCost / 1000}k $")
        budget = state.team.budget
        click("RÉVISION GÉNÉRALE")
        assertEquals(100f, state.team.car.condition)
        assertEquals(budget - fullCost, state.team.budget)
    }

    @Test fun calendarListsTheRemainingRounds() {
        startGame()
        click("CALENDRIER")
        // Each calendar row shows its round number, track name, type, surface and prize. The first
        // two rounds are checked before a race is run.
        listOf("R1", "Le Rocher Urbain", "Urbain | Sinueuse", "1000k $", "R2", "Le Toboggan des Ardennes", "Rapide | Bosselée", "1200k $").forEach { shows(it) }
        raceWeek()
        closeEvent()
        back()
        click("CALENDRIER")
        rule.onNodeWithText("Le Rocher Urbain").assertDoesNotExist()
        shows("Le Toboggan des Ardennes")
        // After one race the round just run leaves the calendar, and 9 rounds are left.
        assertEquals(9, state.calendar.size)
    }

    @Test fun raceRunsLiveWithStrategyPitStopAndDecisionsUntilTheNextWeek() {
        startGame()
        click("LANCER LA COURSE")
        listOf("CLASSEMENT", "CIRCUIT LIVE", "TÉLÉMÉTRIE", "TOUR 1/5", "Jean Vitesse", "Lando Rapide").forEach { shows(it) }
        // The first key of driversData is taken as the driver of the first row of ATT and PIT
        // buttons.
        val first = state.activeRace!!.driversData.keys.first()
        clickNth("ATT", 0)
        assertEquals(RaceStrategy.ATTACK, state.activeRace!!.driversData[first]!!.strategy)
        clickNth("PIT", 0)
        assertEquals(first, state.activeRace!!.pitStopInProgress)
        shows("ARRÊT STAND")
        clickNth("PIT", 1)
        // A second PIT click, for the other driver, while a stop is running does not replace the
        // car in the pit.
        assertEquals(first, state.activeRace!!.pitStopInProgress)

        var ticks = 0
        while (!state.activeRace!!.isFinished && ticks++ < 5000) {
            // A pending decision is answered through its button, whose text is the choice's
            // upper-cased text. It must clear at once.
            state.pendingDecision?.let { decision -> click(decision.choices[1].text.uppercase()) }
            assertNull(state.pendingDecision)
            tick()
        }
        click("SAISON SUIVANTE")
        assertNull(state.activeRace)
        assertEquals(2, state.currentWeek)
        // Leaving a finished race clears it, moves to week 2 and opens the debrief.
        assertEquals(GameScreen.DEBRIEF, state.currentScreen)
    }

    @Test fun raceWeekPaysAndChargesAndMovesTheSeasonOn() {
        startGame()
        raceWeek()
        val week = state.financeHistory.associate { it.label to it.amount }
        // At the default difficulty a week brings a 450k sponsor and a 1400k P1 prize, and costs
        // 450k in staff salaries. Logistics varies, so only its 180k–230k range is checked.
        assertEquals(450_000L, week["Salaires Staff"])
        assertEquals(450_000L, week["Sponsor Hebdo"])
        assertEquals(1_400_000L, week["Prime GP (P1)"])
        val logistics = week.getValue("Logistique GP")
        assertTrue(logistics in 180_000L..230_000L)
        assertEquals(8_000_000L - 450_000L + 450_000L + 1_400_000L - logistics, state.team.budget)
        assertEquals(60, state.team.reputation)
        // Points are 25 for P1 plus 18 for P2 = 43, and reputation rises from 50 to 60.
        assertEquals(43, state.team.points)
        assertEquals(2, state.currentWeek)
        assertEquals(9, state.calendar.size)
        assertEquals(listOf(25, 18), state.driverStandings.take(2).map { it.points })
        assertTrue(state.team.car.condition < 100f)
    }

    @Test fun debriefShowsTheLastRace() {
        startGame()
        raceWeek()
        closeEvent()
        assertEquals(GameScreen.DEBRIEF, state.currentScreen)
        // Logistics is read back from the race result because its amount changes from run to run.
        val logistics = state.lastRaceResult!!.maintenanceCost
        listOf("LE ROCHER URBAIN", "P1", "Jean Vitesse", "+25 PTS", "P2", "Marc Courbe", "+18 PTS", "POINTS GAGNÉS: 43",
            "PRIME: +1400k $", "LOGISTIQUE: -${logistics / 1000}k $", "DONNÉES TECHNIQUES", "Jean Vitesse : TEMP 90°C | PNEUS 100% | USURE MOTEUR +15%"
        ).forEach { shows(it) }
    }

    @Test fun financeListsTheLedgerNewestFirstAndTheBudget() {
        startGame()
        raceWeek()
        closeEvent()
        back()
        click("FINANCES")
        shows("BUDGET: ${state.team.budget / 1000}k $")
        listOf("Salaires Staff", "-450k $", "Sponsor Hebdo", "+450k $", "Prime GP (P1)", "+1400k $", "Logistique GP").forEach { shows(it) }
        val top = { label: String -> rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top means higher on screen. Logistique GP, booked after the salaries, must sit
        // above them, which gives the newest-first order.
        assertTrue(top("Logistique GP") < top("Salaires Staff"))
        assertEquals(FinanceType.EXPENSE, state.financeHistory.first { it.label == "Salaires Staff" }.type)
    }

    @Test fun standingsListDriversByPoints() {
        startGame()
        raceWeek()
        closeEvent()
        back()
        click("CLASSEMENT")
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Jean Vitesse") < top("Marc Courbe"))
        assertTrue(top("Marc Courbe") < top("Lando Rapide"))
        shows("25 PTS")
        shows("18 PTS")
    }

    @Test fun palmaresShowsTheSeasonsPlayed() {
        startGame()
        // Keeping only the last round makes the next race week end season 1, so the palmarès has
        // exactly one entry.
        load(state.copy(calendar = state.calendar.takeLast(1)))
        raceWeek()
        closeEvent()
        back()
        click("PALMARÈS")
        val result = state.seasonResults.single()
        shows("SAISON 1")
        shows("RANG ${result.rank}")
        shows("${result.points} PTS")
    }

    @Test fun settingsApplyCodesExportAndImportTheSave() {
        startGame(name = "Ada")
        click("PARAMÈTRES")
        val fields = rule.onAllNodes(hasSetTextAction())
        // Fields are found by order: the first takes a code and the second takes the save text.
        // Codes are matched case-insensitively, so "maxbudget" adds 50_000_000 to 8_000_000.
        fields[0].performTextReplacement("maxbudget")
        click("VALIDER LE CODE")
        assertEquals(58_000_000L, state.team.budget)
        val before = state
        fields[0].performTextReplacement("NOPE")
        click("VALIDER LE CODE")
        assertEquals(before, state)

        val exported = vm.exportSaveData()
        shows("\"directorName\":\"Ada\"")
        fields[1].performTextReplacement("{ pas une sauvegarde")
        click("IMPORTER")
        assertEquals(before, state)
        // Swapping only the name in the exported JSON and importing it must give back the same
        // state with just directorName changed.
        fields[1].performTextReplacement(exported.replace("\"directorName\":\"Ada\"", "\"directorName\":\"Bob\""))
        click("IMPORTER")
        assertEquals(before.copy(directorName = "Bob"), state)
    }

    @Test fun everySavedChangeIsWrittenAndTheNextStartLoadsIt() {
        newGame()
        click("Équilibre Prudent")
        click("STAFF")
        clickNth("ENGAGER", 0)
        // Every change must already be written to storage, so the saved game equals the live state
        // right after the hire.
        assertEquals(state, SaveManager.loadGame(activity()))
        val saved = state
        start()
        assertEquals(saved, state)
        assertNotNull(state.team.engineers.singleOrNull { it.name == "Alexandre" })
        shows("Alexandre")
        // A restart with a save goes straight to the game, and the setup button must not appear.
        assertTrue(rule.onAllNodesWithText("COMMENCER LA SAISON").fetchSemanticsNodes().isEmpty())
    }
}
