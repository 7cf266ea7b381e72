package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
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
        // Padding follows width, so it is taken inside the 200 dp: the card gets 192 dp, leaving
        // an 8 dp gap before the next card.
        Card(
            modifier = Modifier
                .width(200.dp)
                .padding(end = 8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.DarkGray)
        ) {
            RDProjectCardContent(project)
        }
    }
