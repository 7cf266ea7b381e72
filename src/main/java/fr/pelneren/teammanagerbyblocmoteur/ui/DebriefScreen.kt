/*
 * Shows the result of the last race from state.lastRaceResult: the track name, one row per driver
 * result, the points, prize and logistics totals, and a technical line per driver. With no result
 * yet, a single message takes its place. The column scrolls because the result rows and the
 * technical lines together can run past the screen height.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel

@Composable
fun DebriefScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()
    val debrief = state.lastRaceResult

    ScreenFrame(viewModel, "DEBRIEF COURSE") {
        // lastRaceResult stays null until a result exists. The early return then leaves only the
        // message inside the frame.
        if (debrief == null) {
            Text("Aucune course disputée.", color = Color.Gray)
            return@ScreenFrame
        }
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            Text(debrief.trackName.uppercase(), color = Color.Cyan, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Spacer(modifier = Modifier.height(8.dp))
            // Rows follow the order of driverResults as given and are not re-sorted by position.
            debrief.driverResults.forEach { result ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    // The position turns yellow only on the podium and with status "OK", so a P2
                    // with any other status stays white.
                    Text("P${result.pos}", color = if (result.pos <= 3 && result.status == "OK") Color.Yellow else Color.White, fontWeight = FontWeight.Black, modifier = Modifier.width(48.dp))
                    Text(result.name, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text(result.teamName, color = Color.LightGray, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    Text("+${result.points} PTS", color = Color.Green, fontWeight = FontWeight.Bold, modifier = Modifier.width(96.dp))
                    // Any status other than the exact string "OK" is shown in red.
                    Text(result.status, color = if (result.status == "OK") Color.Green else Color.Red, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("POINTS GAGNÉS: ${debrief.totalPoints}", color = Color.White, fontWeight = FontWeight.Bold)
            // The prize and logistics are both divided by 1000. A logistics cost of 30000 shows as
            // "-30k $", with the minus sign written by the text rather than taken from the value.
            Text("PRIME: +${debrief.totalReward / 1000}k $", color = Color.Green, fontWeight = FontWeight.Bold)
            Text("LOGISTIQUE: -${debrief.maintenanceCost / 1000}k $", color = Color.Red, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            Text("DONNÉES TECHNIQUES", color = Color.Yellow, fontWeight = FontWeight.Black)
            // Each entry of technicalStats gets one line, and every reading has its fraction
            // dropped by toInt, so an engine temperature of 104.8 shows as "104°C".
            debrief.technicalStats.forEach { stat ->
                Text(
                    "${stat.driverName} : TEMP ${stat.finalEngineTemp.toInt()}°C | PNEUS ${stat.finalTireWear.toInt()}% | USURE MOTEUR +${stat.engineWearAdded.toInt()}%",
                    color = Color.LightGray, fontSize = 12.sp
                )
            }
        }
    }
}
