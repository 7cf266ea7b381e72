/*
 * Runs the engineers' office. The left side shows the team's current engineers, each with a button
 * to fire them. The right side shows the engineers' market, each with a price and a hire button.
 * The view model does the work through fireEngineer and recruitEngineer, while this screen only
 * reads team.engineers, marketEngineers and team.budget from uiState and re-renders when they
 * change. The budget check for hiring happens here, in the hire button's enabled flag and the
 * price colour. EngineerInfoRow draws each engineer's name and figures in both lists, so the two
 * sides match.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.model.Engineer

@Composable
fun StaffScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()

    // Unlike the finance screen, this header shows the budget in green even when it is negative.
    ScreenFrame(viewModel, "BUREAU TECHNIQUE", backIcon = { ComposableSingletonsStaffScreenKt.backArrowIcon(currentComposer, 0) }, headerEnd = {
        Text("BUDGET: ${state.team.budget / 1000}k $", color = Color.Green, fontWeight = FontWeight.Bold)
    }) {
        // Weights of 1 and 1.2 split the row, giving the market column slightly more width.
        Row(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                Text("VOTRE ÉQUIPE TECHNIQUE", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                // A plain forEach builds every card for the team at once, with no lazy list and no
                // scrolling on this side.
                state.team.engineers.forEach { engineer ->
                    Card(colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(0.6f)), modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            EngineerInfoRow(engineer, Modifier.weight(1f))
                            // Fires the engineer on this card with a single tap, with no
                            // confirmation step.
                            IconButton(onClick = { viewModel.fireEngineer(engineer) }) { ComposableSingletonsStaffScreenKt.fireIcon(currentComposer, 0) }
                        }
                    }
                }
            }

            Column(modifier = Modifier.weight(1.2f)) {
                Text("MARCHÉ DES INGÉNIEURS", color = Color.Yellow, fontWeight = FontWeight.Black, modifier = Modifier.padding(bottom = 8.dp))
                // fillMaxHeight gives the lazy list the column's remaining height, so the market
                // scrolls within it.
                LazyColumn(modifier = Modifier.fillMaxHeight()) {
                    items(state.marketEngineers) { engineer ->
                        Card(colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(0.6f)), modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                EngineerInfoRow(engineer, Modifier.weight(1f))
                                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(end = 12.dp)) {
                                    // The price is green when the budget covers it and red
                                    // otherwise, so with a budget of 150000 an engineer valued at
                                    // 200000 shows "200k $" in red.
                                    Text("${engineer.marketValue / 1000}k $", color = if (state.team.budget >= engineer.marketValue) Color.Green else Color.Red, fontWeight = FontWeight.Bold)
                                    // enabled uses the same comparison as the colour, so
                                    // recruitEngineer can only be called when the budget is at
                                    // least the market value; a price equal to the budget still
                                    // counts as affordable.
                                    Button(
                                        onClick = { viewModel.recruitEngineer(engineer) },
                                        enabled = state.team.budget >= engineer.marketValue,
                                        modifier = Modifier.height(30.dp),
                                        contentPadding = PaddingValues(horizontal = 8.dp)
                                    ) { ComposableSingletonsStaffScreenKt.engageLabel(currentComposer, 0) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the name over the efficiency, the creativity and the weekly salary divided by 1000, so
 * 12000 a week reads "12k/sem". The caller's modifier is extended with 12dp of padding, keeping
 * any weight the row gave it.
 */
@Composable
fun EngineerInfoRow(engineer: Engineer, modifier: Modifier) {
    Column(modifier = modifier.padding(12.dp)) {
        Text(engineer.name, color = Color.White, fontWeight = FontWeight.Bold)
        Text("EFFICACITÉ: ${engineer.efficiency} | CRÉATIVITÉ: ${engineer.creativity} | ${engineer.salaryPerWeek / 1000}k/sem", color = Color.LightGray, fontSize = 11.sp)
    }
}
