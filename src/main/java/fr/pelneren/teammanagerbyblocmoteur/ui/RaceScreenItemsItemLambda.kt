/*
 * Draws one ranking row: the item at the given index is read as a name and progress pair and
 * passed to RankingItem with the track's lap count.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fr.pelneren.teammanagerbyblocmoteur.model.RaceState

internal class RaceScreenItemsItemLambda(
    private val items: List<Any?>,
    private val race: RaceState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index] as Pair<String, Float>
        // Index 0 shows as position 1; names present in driversData mark player rows.
        RankingItem(
            pos = index + 1,
            name = entry.first,
            progress = entry.second,
            isPlayer = race.driversData.containsKey(entry.first),
            laps = race.track.laps
        )
    }
}
