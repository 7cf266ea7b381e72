/*
 * Lists one card per finished season from state.seasonResults, giving the season number, the
 * team's final rank and its points. When the list is empty, a message is shown above the list,
 * which then draws nothing.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel

@Composable
fun PalmaresScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()

    ScreenFrame(viewModel, "PALMARÈS") {
        if (state.seasonResults.isEmpty()) {
            Text("Aucune saison terminée.", color = Color.Gray)
        }
        LazyColumn {
            // Cards follow the order of seasonResults, since this screen does no sorting.
            items(state.seasonResults) { result ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(0.6f)),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    // The season and rank texts each take a weight of 1, which leaves the points
                    // at their natural width on the right.
                    Row(modifier = Modifier.padding(12.dp)) {
                        Text("SAISON ${result.season}", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // Ranks 1 to 3 are shown in yellow and any other rank in white.
                        Text("RANG ${result.rank}", color = if (result.rank <= 3) Color.Yellow else Color.White, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                        Text("${result.points} PTS", color = Color.Green, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
