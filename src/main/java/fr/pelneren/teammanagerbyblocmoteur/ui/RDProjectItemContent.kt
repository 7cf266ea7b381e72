/*
 * Draws one research project as a card in a lazy list, showing its name, description, cost in
 * thousands and remaining weeks, with a launch button below. The class holds the project list, the
 * view model and a game-state holder. Each call picks the project by index and reads the team
 * budget from the state on every recomposition to colour the cost and enable the button. Both the
 * card tap and the button send the project to the view model's launchRDProject.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.model.GameState
import fr.pelneren.teammanagerbyblocmoteur.model.RDProject

class RDProjectItemContent(
    private val items: List<RDProject>,
    private val viewModel: GameViewModel,
    private val state: State<GameState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Looks up the project by position; an index outside items throws.
        val project = items[index]
        
        // Optimisation : On mémorise le click project
        val onSelect = remember(viewModel, project) { { viewModel.launchRDProject(project) } }

        // A fixed 240 dp width plus 12 dp end padding spaces the cards apart.
        Card(
            modifier = Modifier
                .width(240.dp)
                .padding(end = 12.dp)
                .clickable(onClick = onSelect),
            colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.4f)),
            border = BorderStroke(1.dp, Color.DarkGray)
        ) {
            Column(Modifier.padding(16.dp)) {
                Text(project.name, color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp)
                Text(project.description, color = Color.LightGray, fontSize = 12.sp, minLines = 2)
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(
                        "${project.cost / 1000}k $",
                        color = if (state.value.team.budget >= project.cost) Color.Green else Color.Red,
                        fontWeight = FontWeight.Bold
                    )
                    Text("${project.remainingWeeks} SEM.", color = Color.White, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(16.dp))
                
                // Same budget test as the cost colour, evaluated again here to drive the button's
                // enabled flag.
                val canAfford = state.value.team.budget >= project.cost
                // A second remembered lambda with the same keys and the same call as onSelect.
                val onClick = remember(viewModel, project) { { viewModel.launchRDProject(project) } }
                
                // Disabled when the budget is short, but the card's clickable still calls
                // launchRDProject regardless.
                Button(
                    onClick = onClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canAfford,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    // The label reads the same for every project.
                    ProjectButtonLabel(project, state)
                }
            }
        }
    }
}

/** The launch button's word. */
@Composable
fun ProjectButtonLabel(project: RDProject, state: State<GameState>) {
    Text("LANCER LA RECHERCHE", fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
