/*
 * Splits the settings screen into two halves. On the left are a cheat-code field and a save-import
 * field, each sent to the view model by its own button. On the right is the current save as
 * selectable text. The two typed texts are held by remember in this composition, while the export
 * comes from exportSaveData. Whatever applyCheatCode or importSaveData changes comes back through
 * uiState, which in turn refreshes the exported text.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel

@Composable
fun SettingsScreen(viewModel: GameViewModel) {
    val state by viewModel.uiState.collectAsState()
    // Held with remember, so the typed text survives recomposition but is lost when the screen
    // leaves the composition.
    var code by remember { mutableStateOf("") }
    var importText by remember { mutableStateOf("") }
    // Rebuilt whenever the game changes, so the text is always the current save.
    val exported = remember(state) { viewModel.exportSaveData() }

    ScreenFrame(viewModel, "PARAMÈTRES") {
        Row(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                Text("CODE TRICHE", color = Color.White, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Code") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The code field is emptied after each attempt, whatever applyCheatCode does with
                // the code.
                Button(onClick = { viewModel.applyCheatCode(code); code = "" }, modifier = Modifier.padding(top = 8.dp)) { Text("VALIDER LE CODE") }

                Spacer(modifier = Modifier.height(24.dp))
                Text("IMPORTER UNE SAUVEGARDE", color = Color.White, fontWeight = FontWeight.Bold)
                // maxLines of 4 limits the visible height of the field, and longer JSON stays in
                // the field and scrolls inside it.
                OutlinedTextField(value = importText, onValueChange = { importText = it }, label = { Text("JSON") }, maxLines = 4, modifier = Modifier.fillMaxWidth())
                // Unlike the code field, the import text is kept after the click.
                Button(onClick = { viewModel.importSaveData(importText) }, modifier = Modifier.padding(top = 8.dp)) { Text("IMPORTER") }
            }

            Column(modifier = Modifier.weight(1f)) {
                Text("EXPORTER LA SAUVEGARDE", color = Color.Yellow, fontWeight = FontWeight.Black)
                // Selectable, so the save can be copied.
                SelectionContainer(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The 9sp size keeps a long save compact, and the column scrolls when the text
                    // runs past the screen.
                    Text(exported, color = Color.LightGray, fontSize = 9.sp)
                }
            }
        }
    }
}
