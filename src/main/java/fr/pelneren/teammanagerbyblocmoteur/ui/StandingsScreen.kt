/*
 * Shows the drivers' championship from state.driverStandings, sorted by points from highest to
 * lowest, with one row per driver giving rank, name, team and points. The rank is the row's
 * position in the sorted list, not a value from the data. The player's team is found by comparing
 * team names.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel

@Composable
fun StandingsScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()

    ScreenFrame(viewModel, "CLASSEMENT PILOTES", backIcon = { ComposableSingletonsStandingsScreenKt.backArrowIcon(currentComposer, 0) }) {
        LazyColumn {
            // sortedByDescending returns a new list and is stable, so drivers tied on points keep
            // their order from driverStandings and receive consecutive ranks rather than a shared
            // one.
            itemsIndexed(state.driverStandings.sortedByDescending { it.points }) { index, standing ->
                // The team's own drivers are marked with the primary colour, as in the live ranking.
                val isPlayer = standing.teamName == state.team.name
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    shape = RoundedCornerShape(4.dp),
                    color = if (isPlayer) MaterialTheme.colorScheme.primary.copy(alpha = 0.4f) else Color.DarkGray.copy(alpha = 0.5f)
                ) {
                    Row(modifier = Modifier.padding(8.dp)) {
                        // index starts at zero, so it is shown plus one. Only the first three rows
                        // are yellow, which means a driver tied with the third-placed driver can
                        // still appear in white.
                        Text("${index + 1}", color = if (index < 3) Color.Yellow else Color.White, fontWeight = FontWeight.Black, modifier = Modifier.width(32.dp))
                        Text(standing.name, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(standing.teamName, color = Color.LightGray, fontSize = 12.sp, modifier = Modifier.weight(1f))
                        Text("${standing.points} PTS", color = Color.Green, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
