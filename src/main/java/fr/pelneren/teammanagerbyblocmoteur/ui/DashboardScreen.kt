/*
 * Builds the home screen: a team header with the budget, three summary cards, a row of buttons
 * into every other screen, and a dialog for the pending game event. It reads two flows from the
 * view model, uiState and currentEvent, and sends back startRace, navigateTo and handleChoice.
 * Whatever those calls change reaches this screen again through the flows. DashboardCard gives the
 * three summary cards one shared look. The screen draws its own background and header instead of
 * using ScreenFrame, since it is the screen that the frame's back button leads to.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.R
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.model.Choice
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen

@Composable
fun DashboardScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()
    // Collected apart from uiState; while it holds an event, the dialog at the end of the Box is
    // shown over the dashboard.
    val event by viewModel.currentEvent.collectAsState()
    val car = state.team.car
    // The first calendar entry is taken as the next race. With an empty calendar this is null, and
    // the next-race card shows only its title, with no start button.
    val nextRace = state.calendar.firstOrNull()

    Box(modifier = Modifier.fillMaxSize()) {
        Image(painter = painterResource(R.drawable.garage), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Black at 85% opacity over the picture keeps the light text readable.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)))

        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column {
                    Text(state.team.name.uppercase(), color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
                    Text("Directeur : ${state.directorName} | SAISON ${state.currentSeason} - SEMAINE ${state.currentWeek}", color = Color.LightGray, fontSize = 12.sp)
                }
                // Pushes the budget to the right end of the header row.
                Spacer(modifier = Modifier.weight(1f))
                // The budget is green from zero up and red once negative, so -50000 shows as
                // "BUDGET: -50k $" in red.
                Text("BUDGET: ${state.team.budget / 1000}k $", color = if (state.team.budget >= 0) Color.Green else Color.Red, fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Weights of 1, 1 and 1.2 share the row, so the next-race card is a fifth wider than
            // each of the other two.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DashboardCard("ÉQUIPE", Modifier.weight(1f)) {
                    Text("RÉPUTATION: ${state.team.reputation}", color = Color.Cyan, fontWeight = FontWeight.Bold)
                    Text("POINTS: ${state.team.points}", color = Color.White, fontWeight = FontWeight.Bold)
                }
                DashboardCard("VOITURE", Modifier.weight(1f)) {
                    Text("PUISSANCE: ${car.enginePower} | AÉRO: ${car.aerodynamics}", color = Color.White, fontSize = 12.sp)
                    // The condition is shown with its fraction dropped by toInt and turns red
                    // below 40, so 39.9 shows as "39%" in red while 40 stays white.
                    Text("FIABILITÉ: ${car.reliability} | ÉTAT: ${car.condition.toInt()}%", color = if (car.condition < 40) Color.Red else Color.White, fontSize = 12.sp)
                }
                DashboardCard("PROCHAIN GP", Modifier.weight(1.2f)) {
                    if (nextRace != null) {
                        Text(nextRace.name, color = Color.White, fontWeight = FontWeight.Bold)
                        Text("${nextRace.laps} TOURS | PRIME: ${nextRace.prizeMoney / 1000}k $", color = Color.LightGray, fontSize = 12.sp)
                        // startRace can only be reached while a next race exists.
                        Button(onClick = { viewModel.startRace() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Text("LANCER LA COURSE", fontWeight = FontWeight.Black)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // One button per screen of the game, each back to the dashboard through its own back button.
            val destinations = listOf(
                "R&D" to GameScreen.RD, "CALENDRIER" to GameScreen.CALENDAR, "PILOTES" to GameScreen.DRIVERS,
                "STAFF" to GameScreen.STAFF, "GARAGE" to GameScreen.GARAGE, "FINANCES" to GameScreen.FINANCE,
                "CLASSEMENT" to GameScreen.STANDINGS, "PALMARÈS" to GameScreen.PALMARES, "DEBRIEF" to GameScreen.DEBRIEF,
                "PARAMÈTRES" to GameScreen.SETTINGS
            )
            // Every button gets equal weight, so the ten labels share the width and each is held
            // to one line.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                destinations.forEach { (label, screen) ->
                    Button(onClick = { viewModel.navigateTo(screen) }, modifier = Modifier.weight(1f), contentPadding = PaddingValues(4.dp)) {
                        Text(label, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                }
            }
        }

        // Declared last in the Box, so the dialog is drawn above everything else on the screen.
        event?.let { current ->
            AlertDialog(
                onDismissRequest = { },
                title = { Text(current.title, fontWeight = FontWeight.Black) },
                text = { Text(current.description) },
                confirmButton = {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each choice gets one full-width button showing its text over its impact,
                        // and the click hands that exact Choice to handleChoice.
                        current.choices.forEach { choice ->
                            Button(onClick = { viewModel.handleChoice(choice) }, modifier = Modifier.fillMaxWidth()) {
                                Column {
                                    Text(choice.text, fontWeight = FontWeight.Bold)
                                    Text(choice.impact, fontSize = 10.sp)
                                }
                            }
                        }
                        // An event with no choices, such as the federation's fine, only needs closing:
                        // the default onSelected leaves the game as it is.
                        if (current.choices.isEmpty()) {
                            Button(onClick = { viewModel.handleChoice(Choice("OK", "")) }) { Text("FERMER") }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Wraps content in a translucent card under a yellow title and an 8dp gap. The content runs inside
 * the card's Column, so callers can use ColumnScope members such as weight.
 */
@Composable
private fun DashboardCard(title: String, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.5f))) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, color = Color.Yellow, fontSize = 12.sp, fontWeight = FontWeight.Black)
            Spacer(modifier = Modifier.height(8.dp))
            content()
        }
    }
}
