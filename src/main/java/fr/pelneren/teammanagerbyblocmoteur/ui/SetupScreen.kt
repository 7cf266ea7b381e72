/*
 * Collects the director's name and a difficulty before the game starts, then hands both to
 * completeSetup. The screen draws its own background and centred column instead of using
 * ScreenFrame, so it has no back button. The name and difficulty are local state seeded from
 * uiState. Nothing reaches the view model until the start button is pressed, so leaving the fields
 * untouched sends the values the state already held.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import fr.pelneren.teammanagerbyblocmoteur.model.Difficulty

@Composable
fun SetupScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()
    // remember seeds the field from state only on first composition, so later changes to
    // state.directorName do not overwrite what has been typed.
    var name by remember { mutableStateOf(state.directorName) }
    // The same rule holds as for the name: the selection starts at the state's difficulty and then
    // changes only on a button press.
    var difficulty by remember { mutableStateOf(state.difficulty) }

    Box(modifier = Modifier.fillMaxSize()) {
        Image(painter = painterResource(R.drawable.garage), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)))

        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painter = painterResource(R.drawable.logo), contentDescription = "Logo", modifier = Modifier.size(96.dp))
            Spacer(modifier = Modifier.height(16.dp))
            // The team name is only displayed here, upper-cased; the player types only the
            // director's name.
            Text(state.team.name.uppercase(), color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Spacer(modifier = Modifier.height(16.dp))
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nom du directeur") }, singleLine = true)
            Spacer(modifier = Modifier.height(16.dp))
            Text("DIFFICULTÉ", color = Color.White, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one button per Difficulty entry, in the order the entries are declared,
                // and each click only sets the local difficulty.
                Difficulty.entries.forEach { level ->
                    // The chosen level is filled with the primary colour.
                    Button(
                        onClick = { difficulty = level },
                        colors = ButtonDefaults.buttonColors(containerColor = if (level == difficulty) MaterialTheme.colorScheme.primary else Color.DarkGray)
                    ) { Text(level.toFrench(), fontWeight = FontWeight.Bold) }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // The name is sent exactly as typed; no trimming or empty-value check happens on this
            // screen.
            Button(onClick = { viewModel.completeSetup(name, difficulty) }) {
                Text("COMMENCER LA SAISON", fontWeight = FontWeight.Black)
            }
        }
    }
}
