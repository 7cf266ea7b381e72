/*
 * Draws the research lab screen from the view model's state: a cropped garage image under an 80%
 * black overlay, a header with a back button and the team budget, then a horizontal row of active
 * research projects and a row of engineer proposals. Every value shown is read from the collected
 * state, so the screen recomposes whenever the view model emits a new state. The only action
 * defined in this function is the back button, which asks the view model to go to the dashboard.
 * Drawing of each project is left to rdProjectItems and RDProjectItemContent.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen

@Composable
fun RDScreen(viewModel: GameViewModel) {
    // The State object is kept as well as the delegated value because RDProjectItemContent takes
    // the State itself.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    
    Box(modifier = Modifier.fillMaxSize()) {
        // Background
        Image(
            painter = painterResource(id = R.drawable.garage),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Box stacks its children in order, so this overlay is drawn over the image and under the
        // column.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)))

        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.navigateTo(GameScreen.DASHBOARD) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
                Text(
                    "LABORATOIRE DE RECHERCHE", 
                    color = MaterialTheme.colorScheme.primary, 
                    fontSize = 28.sp, 
                    fontWeight = FontWeight.Black
                )
                // Takes all remaining row width, which pushes the budget text to the right edge.
                Spacer(Modifier.weight(1f))
                // The budget is divided by 1000 before the k suffix is added.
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
            // An empty list shows a grey placeholder line instead of an empty row.
            if (state.activeRDProjects.isEmpty()) {
                Text("Aucune recherche en cours.", color = Color.Gray, fontSize = 12.sp)
            } else {
                LazyRow {
                    rdProjectItems(state.activeRDProjects)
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
            
            LazyRow {
                // The item content is built once for the row. It is then called for each index,
                // with the lazy item scope passed as its receiver.
                val itemContent = RDProjectItemContent(state.availableRDProjects, viewModel, uiState)
                // The item count comes from the same list given to RDProjectItemContent, so every
                // index passed in is within that list.
                items(state.availableRDProjects.size) { index -> itemContent(this, index) }
            }
        }
    }
}
