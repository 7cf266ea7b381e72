/*
 * Shows the driver management screen: the team's current pair of drivers on the left and the
 * market's drivers on the right, over a darkened garage background. Three pieces of local state
 * link the two lists: tapping a team card or the vacant-seat card sets the selected driver, the
 * fire button sets the driver to fire, and tapping a market card sets the recruit candidate. Each
 * non-null candidate opens a confirmation dialog, and the dialog passes the candidate, and for
 * recruiting also the selected driver, to the view model. Both confirm actions then clear the
 * selection so that a later recruit starts with no driver chosen.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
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
import fr.pelneren.teammanagerbyblocmoteur.model.Driver
import fr.pelneren.teammanagerbyblocmoteur.model.GameScreen

@Composable
fun DriversScreen(viewModel: GameViewModel) {
    // Collecting the view model's state flow here makes the whole screen recompose whenever the
    // team, its reputation, its budget or the market list changes.
    val uiState by viewModel.uiState.collectAsState()
    // A null selectedDriver means the vacant seat is the recruiting target. These values are held
    // with remember, so they reset when the composable leaves the composition.
    var selectedDriver by remember { mutableStateOf<Driver?>(null) }
    var recruitCandidate by remember { mutableStateOf<Driver?>(null) }
    var fireCandidate by remember { mutableStateOf<Driver?>(null) }

    Box(modifier = Modifier.fillMaxSize()) {
        // Later children of a Box draw on top of earlier ones, so the image comes first, then the
        // 85% black overlay, then the content and any dialog.
        Image(painter = painterResource(R.drawable.garage), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(0.85f)))
        
        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.navigateTo(GameScreen.DASHBOARD) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
                Text("BUREAU DES PILOTES", color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
                // The weighted spacer takes all free width, which pushes the reputation label to
                // the right edge of the header.
                Spacer(modifier = Modifier.weight(1f))
                Text("RÉPUTATION: ${uiState.team.reputation}", color = Color.Cyan, fontWeight = FontWeight.Bold)
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // The two columns split the width 1 : 1.2, so the market column gets about 55% of the
            // space.
            Row(modifier = Modifier.fillMaxSize()) {
                // LISTE DUO ACTUEL
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text("VOTRE DUO ACTUEL", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                    
                    uiState.team.drivers.forEach { driver ->
                        val isSelected = selectedDriver == driver
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSelected) MaterialTheme.colorScheme.primary.copy(0.4f) else Color.DarkGray.copy(0.6f)
                            ),
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { selectedDriver = driver },
                            border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
                        ) {
                            // The Box layers the fire button over the top-end corner of the info
                            // row. Tapping the button only records the driver, and the dialog
                            // below asks for confirmation before anything is fired.
                            Box {
                                DriverInfoRow(driver)
                                IconButton(
                                    onClick = { fireCandidate = driver },
                                    modifier = Modifier.align(Alignment.TopEnd).size(32.dp)
                                ) { ComposableSingletonsStaffScreenKt.fireIcon(currentComposer, 0) }
                            }
                        }
                    }

                    // The vacant card appears while the team has fewer than two drivers. With zero
                    // drivers there is still only one vacant card.
                    if (uiState.team.drivers.size < 2) {
                        // The card is highlighted only when no driver is selected and at least one
                        // driver exists. With an empty team it never highlights, even though a
                        // null selection already targets the vacant seat.
                        val isSelected = selectedDriver == null && uiState.team.drivers.isNotEmpty()
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSelected) MaterialTheme.colorScheme.primary.copy(0.2f) else Color.Black.copy(0.3f)
                            ),
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { selectedDriver = null },
                            border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else BorderStroke(1.dp, Color.Gray.copy(0.5f))
                        ) { Text("SIÈGE VACANT", color = Color.Gray, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp)) }
                    }
                }

                // LISTE MARCHÉ
                Column(modifier = Modifier.weight(1.2f)) {
                    Text("MERCATO", color = Color.Yellow, fontWeight = FontWeight.Black, modifier = Modifier.padding(bottom = 8.dp))
                    // A LazyColumn composes only the visible market cards, so a long market list
                    // does not build every card at once.
                    LazyColumn(modifier = Modifier.fillMaxHeight()) {
                        items(uiState.marketDrivers) { marketDriver ->
                            Card(
                                colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(0.6f)),
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { recruitCandidate = marketDriver }
                            ) {
                                DriverInfoRow(marketDriver)
                            }
                        }
                    }
                }
            }
        }

        // The dialog is composed only while a candidate is set. Every button, and dismissing the
        // dialog, clears it again, which removes the dialog.
        if (fireCandidate != null) {
            AlertDialog(
                onDismissRequest = { fireCandidate = null },
                title = { Text("LICENCIEMENT : ${fireCandidate?.name}") },
                text = { Text("Voulez-vous vraiment licencier ce pilote ?") },
                confirmButton = { Button(onClick = { viewModel.fireDriver(fireCandidate!!); fireCandidate = null; selectedDriver = null }) { Text("LICENCIER") } },
                dismissButton = { TextButton(onClick = { fireCandidate = null }) { Text("ANNULER") } }
            )
        }

        if (recruitCandidate != null) {
            // The candidate is copied into a local value so the text and the confirm handler all
            // use the same driver for the cost shown.
            val candidate = recruitCandidate!!
            // Reputation lowers the price by one percent of market value per point: at 0 the
            // multiplier is 1.5, at 50 it is 1.0, at 100 or more it is 0.5. For example, reputation 20
            // gives 1.3.
            val multiplier = (1.5f - (uiState.team.reputation / 100f)).coerceAtLeast(0.5f)
            // For example, a market value of 2,000,000 at reputation 20 gives 2,000,000 × 1.3 =
            // 2,600,000. toLong drops any fraction.
            val cost = (candidate.marketValue * multiplier).toLong()
            AlertDialog(
                onDismissRequest = { recruitCandidate = null },
                title = { Text("SIGNATURE : ${candidate.name}") },
                text = { 
                    val targetName = selectedDriver?.name ?: "le siège vacant"
                    Text("Voulez-vous recruter ce pilote pour remplacer $targetName ?\nCoût : ${cost / 1000}k $") 
                },
                confirmButton = { 
                    Button(onClick = { 
                        viewModel.recruitDriver(candidate, selectedDriver)
                        recruitCandidate = null
                        selectedDriver = null
                    }, enabled = uiState.team.budget >= cost) { Text("RECRUTER") } 
                },
                dismissButton = { TextButton(onClick = { recruitCandidate = null }) { Text("ANNULER") } }
            )
        }
    }
}

/**
 * Draws one driver card body and is shared by the team list and the market list. It shows the
 * name, speed, stamina and morale on the left and the weekly salary in thousands on the right.
 */
@Composable
fun DriverInfoRow(driver: Driver) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weighted column fills the free width, so the salary text stays aligned to the card's
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(driver.name, color = Color.White, fontWeight = FontWeight.Bold)
            Text("VIT: ${driver.speed} | END: ${driver.stamina} | MORAL: ${driver.morale}%", color = Color.LightGray, fontSize = 11.sp)
        }
        Text("${driver.salaryPerWeek / 1000}k/sem", color = Color.Green, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
