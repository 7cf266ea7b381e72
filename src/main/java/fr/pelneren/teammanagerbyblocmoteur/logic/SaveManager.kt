/*
 * Stores a GameState as JSON, either in one fixed file in the app's private files directory or as
 * a plain string for export and import. All four methods share one Json configuration, so saves
 * written by any method can be read by the others.
 */
package fr.pelneren.teammanagerbyblocmoteur.logic

import android.content.Context
import fr.pelneren.teammanagerbyblocmoteur.model.GameState
import java.io.File
import kotlinx.serialization.json.Json

object SaveManager {
    private const val SAVE_FILE_NAME = "team_manager_save.json"

    /**
     * Unknown keys in the input are skipped instead of failing the decode. Properties still at
     * their default values are written out too, so the text carries every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun saveGame(context: Context, state: GameState) {
        try {
            val jsonString = json.encodeToString(GameState.serializer(), state)
            val file = File(context.filesDir, SAVE_FILE_NAME)
            file.writeText(jsonString)
        } catch (e: Exception) {
            // A write or encode failure only prints the stack trace, and the caller gets no
            // signal.
            e.printStackTrace()
        }
    }

    fun loadGame(context: Context): GameState? {
        return try {
            val file = File(context.filesDir, SAVE_FILE_NAME)
            // A missing file gives null, the same result a read or decode error gives below.
            if (file.exists()) {
                val jsonString = file.readText()
                json.decodeFromString(GameState.serializer(), jsonString)
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun exportSave(state: GameState): String {
        return json.encodeToString(GameState.serializer(), state)
    }

    /**
     * Unlike loadGame, a failed decode here returns null without printing anything.
     */
    fun importSave(jsonString: String): GameState? {
        return try {
            json.decodeFromString(GameState.serializer(), jsonString)
        } catch (e: Exception) {
            null
        }
    }
}
