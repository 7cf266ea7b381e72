package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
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
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen

@Composable
fun RDScreen(viewModel: GameViewModel) {
    // Recomposes this screen each time uiState emits, so both project rows and the budget follow
    // the view model.
    val state by viewModel.uiState.collectAsState()
    
    Box(modifier = Modifier.fillMaxSize()) {
        // Background
        Image(
            painter = painterResource(id = R.drawable.garage),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image and before the content, because a Box stacks its children in
        // declaration order. The 80% black layer dims the garage picture under the text.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)))

        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.navigateTo(GameScreen.DASHBOARD) }) {
                }
                Text(
                    "LABORATOIRE DE RECHERCHE", 
                    color = MaterialTheme.colorScheme.primary, 
                    fontSize = 28.sp, 
                    fontWeight = FontWeight.Black
                )
                // The weighted spacer takes all the free width, which pushes the budget to the
                // right edge of the header.
                Spacer(Modifier.weight(1f))
                // The budget is shown in thousands. If budget is an integer type, the division
                // drops the remainder, so 1,234,567 shows as 1234k.
                Text(
                    "BUDGET: ${state.team.budget / 1000}k $", 
                    color = Color.Green, 
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(24.dp))

            // UI LABORATOIRE ACTIF (Recherches en cours)
            Text(
                "PROJETS ACTIFS", 
                color = Color.White, 
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // An empty list shows a text placeholder instead of a LazyRow with nothing in it, so
            // the section keeps visible content.
            if (state.activeRDProjects.isEmpty()) {
                Text("Aucune recherche en cours.", color = Color.Gray, fontSize = 12.sp)
            } else {
                LazyRow {
                    items(state.activeRDProjects) { project ->
                        Card(
                            modifier = Modifier.width(200.dp).padding(end = 8.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A))
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Text(project.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                Text("${project.progress}%", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                                // The indicator expects a fraction from 0 to 1, so a progress
                                // percentage of 45 becomes 0.45. If progress is an integer, the
                                // float divisor 100f keeps the result from truncating to 0 for
                                // every value below 100. The lambda form reads the value when the
                                // indicator draws.
                                LinearProgressIndicator(progress = { project.progress / 100f }, modifier = Modifier.padding(vertical = 4.dp).height(4.dp))
                                Button(
                                    onClick = { }, 
                                    modifier = Modifier.height(30.dp), 
                                    contentPadding = PaddingValues(0.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
                                ) {
                                    Text("BOOST +25k", fontSize = 9.sp)
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(32.dp))

            // PROPOSITIONS INGÉNIEURS
            Text(
                "PROPOSITIONS DES INGÉNIEURS", 
                color = Color.Yellow, 
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            
            // This row has no empty-state text, so an empty availableRDProjects leaves the area
            // under the heading blank.
            LazyRow {
                items(state.availableRDProjects) { project ->
                    Card(
                        modifier = Modifier.width(220.dp).padding(end = 12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFDD0000))
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            // A single line keeps every proposal card the same height however long
                            // the name is.
                            Text(project.name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1)
                            Spacer(Modifier.height(8.dp))
                            Text("ID: ${project.id}", color = Color.LightGray, fontSize = 10.sp)
                            Text("Public Cible: ${project.targetFans}", color = Color.LightGray, fontSize = 10.sp)
                            
                            Slider(
                                value = 0.5f,
                                onValueChange = {},
                                colors = SliderDefaults.colors(thumbColor = Color.Yellow, activeTrackColor = Color.Yellow),
                                modifier = Modifier.padding(vertical = 2.dp)
                            )
                            Text("Recommandé: $20k", color = Color.White, fontSize = 10.sp)
                            
                            Button(
                                onClick = { 
                                    viewModel.startRDProject(project)
                                },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Yellow),
                                contentPadding = PaddingValues(vertical = 0.dp)
                            ) {
                                Text("LANCER LA RECHERCHE", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
