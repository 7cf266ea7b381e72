/*
 * Renders the garage screen from the view model's UI state: the car's overall condition, a
 * full-restoration price and one wear card per component. Every repair goes through
 * viewModel.repairPart with a string key: "full" for the restoration button, and "engine", "aero"
 * or "chassis" for the part cards. Prices, colours and button enablement are recomputed on each
 * recomposition from the current car and team budget, so nothing is cached between frames. The
 * back arrow is the only navigation and returns to GameScreen.DASHBOARD.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
fun GarageScreen(viewModel: GameViewModel) {
    // collectAsState subscribes to uiState, so each new state the view model emits recomposes the
    // screen with the latest car and budget.
    val state by viewModel.uiState.collectAsState()
    // Every value below is derived from this single car snapshot, so costs and labels within one
    // frame always agree with each other.
    val car = state.team.car

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.garage),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Box stacks its children in order: the cropped background image is drawn first, this 85%
        // black overlay sits over it, and the Column that follows is drawn on top of both.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)))

        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // HEADER
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only changes the current screen; no repair or state update happens here.
                IconButton(onClick = { viewModel.navigateTo(GameScreen.DASHBOARD) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
                Text(
                    "ATELIER DE MAINTENANCE",
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(modifier = Modifier.height(24.dp))

            // ÉTAT GLOBAL
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both cards use weight(1f), so they split the row width equally after the 16dp
                // spacing.
                Card(
                    modifier = Modifier.weight(1f),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.5f))
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("ÉTAT GÉNÉRAL", color = Color.White, fontWeight = FontWeight.Bold)
                        // The percentage is truncated, not rounded, while the colour uses the raw
                        // float. For example, 39.9 shows "39%" in red, and 40.0 shows "40%" in
                        // green.
                        Text("${car.condition.toInt()}%", fontSize = 48.sp, fontWeight = FontWeight.Black, color = if(car.condition < 40) Color.Red else Color.Green)
                        // The lambda divides condition by 100, so condition 100 fills the bar and
                        // 50 fills half of it, using the same red/green threshold as the text
                        // above.
                        LinearProgressIndicator(
                            progress = { car.condition / 100f },
                            modifier = Modifier.fillMaxWidth().height(8.dp),
                            color = if(car.condition < 40) Color.Red else Color.Green
                        )
                    }
                }

                Card(
                    modifier = Modifier.weight(1f),
                    colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.5f))
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Condition and wear are converted to Long separately, so each fraction is
                        // dropped on its own. Example: condition 80, engineWear 10, others 0 gives
                        // 20 * 15000 + 10 * 2000 = 320000. The per-point rates here
                        // (2000/1500/1800) are lower than the single-part rates passed below
                        // (6000/3500/4500).
                        val fullCost = ((100f - car.condition) * 15000).toLong() + (car.engineWear * 2000 + car.aeroWear * 1500 + car.chassisWear * 1800).toLong()
                        Text("RESTAURATION TOTALE", color = Color.Yellow, fontSize = 12.sp, fontWeight = FontWeight.Black)
                        Spacer(modifier = Modifier.height(8.dp))
                        // Integer division truncates the displayed price, so 320000 shows as "320k
                        // $". The colour uses the same budget >= fullCost test that gates the
                        // button.
                        Text("${fullCost / 1000}k $", fontSize = 24.sp, fontWeight = FontWeight.Black, color = if(state.team.budget >= fullCost) Color.Green else Color.Red)
                        Spacer(modifier = Modifier.height(8.dp))

                        // ON PEUT CLIQUER ICI MÊME SI 100% MAIS MOTEUR CASSÉ
                        val canRepair = state.team.budget >= fullCost && (car.condition < 100 || car.engineWear > 0)

                        // Enabled only when the budget covers fullCost and either condition is
                        // below 100 or engine wear is above 0. With condition 100 and engine wear
                        // 0, the button stays disabled even if aero or chassis wear is above 0.
                        Button(
                            onClick = { viewModel.repairPart("full") },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = canRepair,
                            colors = ButtonDefaults.buttonColors(containerColor = Color.Green)
                        ) {
                            Text("RÉVISION GÉNÉRALE", fontSize = 10.sp)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text("USURE DES COMPOSANTS", color = Color.White, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))

            // GRILLE DES COMPOSANTS
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each card gets an equal share of the row. The arguments are the label, the
                // current wear, the price per wear point, the key sent to repairPart, the view
                // model and the team budget.
                Box(modifier = Modifier.weight(1f)) {
                    PartWearItem("BLOC MOTEUR", car.engineWear, 6000, "engine", viewModel, state.team.budget)
                }
                Box(modifier = Modifier.weight(1f)) {
                    PartWearItem("AÉRODYNAMIQUE", car.aeroWear, 3500, "aero", viewModel, state.team.budget)
                }
                Box(modifier = Modifier.weight(1f)) {
                    PartWearItem("CHÂSSIS", car.chassisWear, 4500, "chassis", viewModel, state.team.budget)
                }
            }
        }
    }
}

/**
 * Shows one component's wear, its repair or replacement price and a repair button. The price is
 * basePrice * wear, truncated to Long. For example, engine wear 42.5 gives 6000 * 42.5 = 255000.
 * Only the engine jumps to the fixed replacement price, and only once wear reaches 100: wear 99.9
 * costs 599400, but wear 100 costs 1800000.
 */
@Composable
fun PartWearItem(name: String, wear: Float, basePrice: Int, partKey: String, viewModel: GameViewModel, budget: Long) {
    // PRIX : Si le moteur est cassé (100%), on facture un remplacement complet (1,8M$)
    val cost = if (wear >= 100f && partKey == "engine") 1800000L else (basePrice * wear).toLong()
    // Uses the same 100 threshold as the engine replacement price. A broken aero or chassis part
    // is still priced at basePrice * wear, e.g. aero at 100 costs 350000.
    val isBroken = wear >= 100f
    // The broken state gets a solid dark red card, and any other state gets a translucent grey
    // one.
    val cardColor = if (isBroken) Color(0xFF440000) else Color.DarkGray.copy(alpha = 0.4f)

    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cardColor)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)

            Spacer(modifier = Modifier.height(8.dp))

            // A broken part hides its wear percentage and shows a red warning icon and label
            // instead.
            if (isBroken) {
                Icon(Icons.Default.Warning, null, tint = Color.Red, modifier = Modifier.size(24.dp))
                Text("HORS D'USAGE", color = Color.Red, fontSize = 10.sp, fontWeight = FontWeight.Black)
            } else {
                // The colour test uses the float, while the text truncates it. Wear 70.5 therefore
                // shows "70%" in red, and exactly 70 shows "70%" in light grey.
                Text(
                    text = "Usure : ${wear.toInt()}%",
                    color = if (wear > 70) Color.Red else Color.LightGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The 1.8M engine replacement is shown as "1800k $". Small costs under 1000 show as
            // "0k $".
            Text("${cost / 1000}k $", color = if (budget >= cost) Color.Green else Color.Red, fontWeight = FontWeight.Black)

            // The wear > 0 condition keeps an unworn part's button disabled, even though its cost
            // of 0 is always within a non-negative budget. For example, aero wear 0 gives cost 0,
            // and the button stays off.
            val canAfford = budget >= cost && wear > 0
            // The click passes only partKey. Whatever the view model charges or changes is decided
            // there, not from the cost computed on this card.
            Button(
                onClick = { viewModel.repairPart(partKey) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = canAfford,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // Le texte du bouton change selon la gravité
                val btnLabel = if (isBroken) "REMPLACER" else "RÉPARER"
                Text(btnLabel, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
