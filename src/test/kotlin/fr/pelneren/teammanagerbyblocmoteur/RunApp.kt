/*
 * Launches MainActivity under Robolectric with native graphics, prints the visible text and
 * content descriptions from its Compose semantics tree, and saves a PNG of the window. run() sets
 * up the activity and drains the main looper so pending work settles. It then finds the Compose
 * root by searching the view tree and dumps its unmerged semantics nodes before drawing the decor
 * view into a bitmap.
 */
package fr.pelneren.teammanagerbyblocmoteur

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** "Start the program": mvn -q test -Dtest=RunApp  (excluded from the normal test run in pom.xml) */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    /**
     * Searches depth-first and returns the first ViewRootForTest found in child index order, or
     * null if there is none.
     */
    private fun findRoot(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRoot(v.getChildAt(it)) }
        else -> null
    }
    private fun dump(n: SemanticsNode, indent: String = "") {
        val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        // Nodes with neither text nor a description print nothing, but their children are still
        // visited, indented two more spaces.
        if (text != null || desc != null) println("$indent${n.boundsInRoot} text=$text desc=$desc")
        n.children.forEach { dump(it, "$indent  ") }
    }

    @Test fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println("=== ${activity.javaClass.name} on screen ===")
        // The !! throws if the window holds no Compose root.
        dump(findRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val out = File(System.getProperty("shot.file", "target/screen.png"))
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot ${bmp.width}x${bmp.height}: ${out.absolutePath}")
    }
}
