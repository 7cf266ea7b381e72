package fr.pelneren.teammanagerbyblocmoteur.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The team's bright red, the first car colour of the track map, on a black background: black text
// (StrategyButton) and the default white text both read on it.
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFFFF3B30),
    onPrimary = Color.White,
    background = Color.Black,
    onBackground = Color.White,
    surface = Color(0xFF1A1A1A),
    onSurface = Color.White
)

@Composable
fun TeamManagerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColorScheme, content = content)
}
