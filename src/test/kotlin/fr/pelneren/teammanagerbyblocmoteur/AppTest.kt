package fr.pelneren.teammanagerbyblocmoteur

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.logic.SaveManager
import fr.pelneren.teammanagerbyblocmoteur.model.Choice
import fr.pelneren.teammanagerbyblocmoteur.model.GameState
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity as a user does and drives it through its screens and its own GameViewModel. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    /** A start of the app; a second one is a new start that reads the save file. */
    fun start() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    /**
     * The test host makes a new Application for each test, while lifecycle keeps the first one in
     * AndroidViewModelFactory's static instance: drop it, so the view model gets this test's.
     */
    @Before fun freshApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After fun close() { scenario?.close() }

    fun activity(): MainActivity { lateinit var a: MainActivity; scenario!!.onActivity { a = it }; return a }
    val vm: GameViewModel get() = ViewModelProvider(activity())[GameViewModel::class.java]
    val state: GameState get() = vm.uiState.value

    fun click(text: String) { rule.onNodeWithText(text).performClick(); rule.waitForIdle() }
    fun shows(text: String) = assertTrue("\"$text\" is not shown", rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())
    fun clickNth(text: String, index: Int) { rule.onAllNodesWithText(text)[index].performClick(); rule.waitForIdle() }
    /** The header's back button is the first clickable node of every screen. */
    fun back() { rule.onAllNodes(hasClickAction()).onFirst().performClick(); rule.waitForIdle() }

    /** A new game through the setup screen, with the first-day event left open. */
    fun newGame(difficulty: String = "INTERMÉDIAIRE", name: String = "Ada") {
        start()
        rule.onNode(hasSetTextAction()).performTextReplacement(name)
        click(difficulty)
        click("COMMENCER LA SAISON")
    }

    /** A new game through the setup screen, with the first-day event closed. */
    fun startGame(difficulty: String = "INTERMÉDIAIRE", name: String = "Ada") {
        newGame(difficulty, name)
        closeEvent()
    }

    /** Closes the open narrative event, if any, with a choice that changes nothing. */
    fun closeEvent() {
        vm.handleChoice(Choice("", ""))
        rule.waitForIdle()
    }

    /** A race week run at once: the next round starts and is left straight away. */
    fun raceWeek() {
        vm.startRace()
        vm.exitRace()
        rule.waitForIdle()
    }

    /** Runs the live race on the main looper's clock, answering each decision, until every car is in. */
    fun runRace(answer: Int = 1) {
        repeat(5000) {
            val race = state.activeRace ?: return
            if (race.isFinished) return
            state.pendingDecision?.let { vm.makeRaceDecision(it.choices[answer]) }
            tick()
        }
        fail("the race never ended")
    }

    fun tick(ms: Long = 200) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); rule.waitForIdle() }

    /** Puts a game in place as the settings' import does. */
    fun load(game: GameState) {
        vm.importSaveData(SaveManager.exportSave(game))
        rule.waitForIdle()
    }
}
