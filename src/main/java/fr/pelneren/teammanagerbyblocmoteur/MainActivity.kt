/*
 * Sets up the app's only activity: a full-screen window with hidden system bars, then a Compose
 * tree that shows one screen chosen from the game view model's state. The view model's uiState is
 * collected as Compose state, so every state change recomposes the screen choice. A non-null
 * activeRace always shows the race screen; otherwise the screen follows currentScreen, falling
 * back to the dashboard. Every screen gets the same view model instance, and the system bars are
 * hidden again whenever the window regains focus.
 */
package fr.pelneren.teammanagerbyblocmoteur

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.CalendarScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.DashboardScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.DebriefScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.DriversScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.FinanceScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.GarageScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.PalmaresScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.RDScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.RaceScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.SettingsScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.SetupScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.StaffScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.StandingsScreen
import fr.pelneren.teammanagerbyblocmoteur.ui.theme.TeamManagerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Découpe Ecran
        enableEdgeToEdge()
        // Runs after enableEdgeToEdge; the helper also sets the window not to fit system windows,
        // then hides the bars.
        hideSystemUI()

        setContent {
            // viewModel() returns the instance scoped to this activity, so game state survives
            // configuration changes such as rotation.
            val gameViewModel: GameViewModel = viewModel()
            // The no-argument collectAsState reads a StateFlow; through the by delegate, each new
            // value triggers recomposition of the block below.
            val state by gameViewModel.uiState.collectAsState()

            TeamManagerTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {

                    // The first true branch wins, so order matters: with activeRace set and
                    // currentScreen at GARAGE, RaceScreen is shown, not GarageScreen.
                    when {
                        // Priorité absolue : Si une course est active, on affiche le Live
                        state.activeRace != null -> RaceScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.SETUP -> SetupScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.RD -> RDScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.CALENDAR -> CalendarScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.DRIVERS -> DriversScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.FINANCE ->FinanceScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.STAFF -> StaffScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.GARAGE -> GarageScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.SETTINGS -> SettingsScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.DEBRIEF -> DebriefScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.PALMARES -> PalmaresScreen(viewModel = gameViewModel)
                        state.currentScreen == GameScreen.STANDINGS -> StandingsScreen(viewModel = gameViewModel)
                        else -> DashboardScreen(viewModel = gameViewModel)
                    }
                }
            }
        }
    }

    private fun hideSystemUI() {
        // Permet le mode plein écran "Edge to Edge"
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // On cache les barres système
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Permet de les faire réapparaître par swipe si besoin
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hidden bars can reappear while focus is away, for example behind a dialog or after
        // switching apps, so they are hidden again here.
        if (hasFocus) hideSystemUI() // On s'assure que c'est caché quand l'app revient au premier plan
    }
}
