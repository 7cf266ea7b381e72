/*
 * Holds a single white back-arrow icon as a composable lambda, built once when the object is first
 * used and then shared rather than recreated.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsStandingsScreenKt {
    val backArrowIcon: ComposableLambda = composableLambdaInstance(
        -1004243296, false
    ) @Composable {
        // A null content description leaves the icon unannounced by accessibility services.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
    }
}
