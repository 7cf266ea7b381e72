/*
 * Lists the season's races from state.calendar, one card each, inside the shared ScreenFrame,
 * whose title carries the current season number. The screen re-renders whenever uiState emits,
 * because it reads state through collectAsState. It never changes the game itself, and its only
 * action is the frame's back button.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel

@Composable
fun CalendarScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()

    // Passes backArrowIcon as the back-button content in place of the frame's default arrow.
    ScreenFrame(viewModel, "CALENDRIER - SAISON ${state.currentSeason}", backIcon = backArrowIcon) {
        LazyColumn {
            // Cards follow the order of state.calendar, and nothing is sorted or filtered here.
            items(state.calendar) { race ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(0.6f)),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The round and laps columns have fixed widths of 48dp and 96dp, and the
                        // name column takes the remaining weight, so the columns line up from card
                        // to card.
                        Text("R${race.id}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black, modifier = Modifier.width(48.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(race.name, color = Color.White, fontWeight = FontWeight.Bold)
                            Text("${race.trackType} | ${race.trackCondition}", color = Color.LightGray, fontSize = 11.sp)
                        }
                        Text("${race.laps} TOURS", color = Color.White, fontSize = 12.sp, modifier = Modifier.width(96.dp))
                        // The prize is divided by 1000, so a prize of 250000 shows as "250k $".
                        Text("${race.prizeMoney / 1000}k $", color = Color.Green, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
