/*
 * Adds one lazy-list item per project and renders each as a card whose body is built by the
 * composable below. The caller's content-type lambda is wrapped in an index-based adapter, because
 * the items call asks for a type by position, not by project. The card body shows the name, a
 * percentage and a progress bar, and the last two both read the same progress value.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.model.RDProject

// Shows each R&D project as a fixed-width dark gray card.
internal fun LazyListScope.rdProjectItems(
    items: List<RDProject>,
    contentType: (item: RDProject) -> Any? = { null }
) =
    items(
        count = items.size,
        contentType = RDScreenItemsContentType(contentType, items)
    ) { index ->
        val project = items[index]
        // The 8dp end padding is inside the 200dp width, so each visible card is 192dp wide with
        // an 8dp gap after it.
        Card(
            modifier = Modifier
                .width(200.dp)
                .padding(end = 8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.DarkGray)
        ) {
            RDProjectCardContent(project)
        }
    }

/** An active project's card: its name, the part of its weeks done and a boost button. */
@Composable
fun RDProjectCardContent(project: RDProject) {
    Column(Modifier.padding(12.dp)) {
        Text(project.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        // The progress value is shown as is with a percent sign, so 40 reads "40%".
        Text("${project.progress}%", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
        // Dividing by 100f turns the percentage into a fraction, so 40 gives 0.4, a bar filled to
        // four tenths.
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
