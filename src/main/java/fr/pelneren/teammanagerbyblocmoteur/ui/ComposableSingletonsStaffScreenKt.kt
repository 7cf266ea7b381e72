package fr.pelneren.teammanagerbyblocmoteur.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * These lambdas capture nothing, so one shared instance serves every recomposition instead of
 * being allocated again each time.
 */
internal object ComposableSingletonsStaffScreenKt {
    /**
     * The key is the lambda's fixed group id, and false marks the lambda untracked because it reads
     * no changing state.
     */
    val fireIcon: ComposableLambda = composableLambdaInstance(
        -999210031, false
    ) @Composable {
        // Accessibility services read "Licencier" as this icon's label.
        Icon(
            Icons.Default.Delete,
            contentDescription = "Licencier",
            tint = Color.Red.copy(alpha = 0.7f)
        )
    }

    // Button content, invoked with the composer alone, as the two lambdas beside it
    val engageLabel: ComposableLambda = composableLambdaInstance(
        1697015323, false
    ) @Composable {
        Text("ENGAGER", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    val backArrowIcon: ComposableLambda = composableLambdaInstance(
        1597089536, false
    ) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
    }
}
