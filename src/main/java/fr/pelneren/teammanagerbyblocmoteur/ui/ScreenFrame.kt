/*
 * Gives every management screen the same frame and the same way home: the back button always calls
 * navigateTo(GameScreen.DASHBOARD), whatever screen is showing. Callers supply the title, optional
 * header content through headerEnd and the body through content. backIcon lets a screen change the
 * picture inside the button. The frame reads no state of its own, so what it shows changes only
 * with what the caller passes in.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/**
 * The layout the management screens share: the garage picture under a dark layer, then a padded
 * column whose header row holds a back button to the dashboard, the title and headerEnd.
 */
@Composable
fun ScreenFrame(
    viewModel: GameViewModel,
    title: String,
    backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
    headerEnd: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // Box stacks its children, so the picture, the dark layer and the column are drawn in that
    // order, each over the last.
    Box(modifier = Modifier.fillMaxSize()) {
        Image(painter = painterResource(R.drawable.garage), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Black at 85% opacity dims the picture so the text above it stays readable.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)))

        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // backIcon becomes the button's content, and the click target and action stay the
                // same whatever icon is passed.
                IconButton(onClick = { viewModel.navigateTo(GameScreen.DASHBOARD) }, content = backIcon)
                Text(title, color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
                // The weighted spacer takes all the free width and pushes headerEnd to the right
                // end of the row. With the default empty headerEnd, nothing appears there.
                Spacer(modifier = Modifier.weight(1f))
                headerEnd()
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The content runs inside this Column, after a fixed 16dp gap under the header.
            content()
        }
    }
}
