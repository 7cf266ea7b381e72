/*
 * Shows the budget in the frame header, a debt warning while the team is in debt, and the finance
 * history as a scrolling list. Each entry gives its week, its label and an amount whose sign and
 * colour come from its type.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import fr.pelneren.teammanagerbyblocmoteur.model.FinanceType

@Composable
fun FinanceScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()

    // The budget is green from zero up and red below, divided by 1000 as on the other screens.
    ScreenFrame(viewModel, "FINANCES", headerEnd = {
        Text("BUDGET: ${state.team.budget / 1000}k $", color = if (state.team.budget >= 0) Color.Green else Color.Red, fontWeight = FontWeight.Bold)
    }) {
        // A debtWeeks of zero hides the warning, while 3 shows "EN DETTE DEPUIS 3 SEMAINE(S)".
        if (state.debtWeeks > 0) {
            Text("EN DETTE DEPUIS ${state.debtWeeks} SEMAINE(S)", color = Color.Red, fontWeight = FontWeight.Black, modifier = Modifier.padding(bottom = 8.dp))
        }
        // Newest entries first.
        LazyColumn {
            // asReversed gives a reversed view of the history list rather than a sorted copy, so
            // the order is simply the list's order turned around.
            items(state.financeHistory.asReversed()) { entry ->
                val isIncome = entry.type == FinanceType.INCOME
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text("S${entry.week}", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.width(48.dp))
                    Text(entry.label, color = Color.White, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // The sign and colour come from the type alone. An INCOME entry of 20000 shows
                    // "+20k $" in green, and an entry of any other type shows "-" in red.
                    Text("${if (isIncome) "+" else "-"}${entry.amount / 1000}k $", color = if (isIncome) Color.Green else Color.Red, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
