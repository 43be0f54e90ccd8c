/*
 * Opens a desktop window with one example of each Inklet component stacked in a column. A
 * LaunchedEffect increments a remembered frame state every 150 ms, and that state is provided as
 * LocalSketchFrame together with a style of roughness 0.8 and boil 0.6, so the outlines inside
 * cycle through their variants. An infinite transition drives the checkmark's stroke progress. The
 * text field's label reports its bounds into state that InkletTextFieldContainer reads to cut a
 * gap in its outline.
 */
package dev.fenravio.inklet.example

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import dev.fenravio.inklet.InkletDecoration
import dev.fenravio.inklet.InkletStyle
import dev.fenravio.inklet.InkletTextFieldContainer
import dev.fenravio.inklet.LocalInkletStyle
import dev.fenravio.inklet.LocalSketchFrame
import dev.fenravio.inklet.PenShape
import dev.fenravio.inklet.inkletBorder
import dev.fenravio.inklet.inkletDecoration
import dev.fenravio.inklet.inkletSurface
import dev.fenravio.inklet.material3.InkletSlider
import dev.fenravio.inklet.sketch
import kotlinx.coroutines.delay

/** Shows every Inklet component in one window; the caller's frame ticker makes the outlines boil. */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Inklet") {
        // Remembered so the same State object survives recomposition and the providers below keep
        // reading one counter.
        val frame = remember { mutableStateOf(0) }
        // Keyed on Unit, the loop starts once and runs until the window leaves composition and the
        // effect is cancelled.
        LaunchedEffect(Unit) {
            while (true) {
                delay(150)
                frame.value++
            }
        }
        val ink = Color(0xFF1B1B3A)
        // By Rough's bound, points stray at most 2.1 * 0.8 + 0.6 = 2.28 dp from the exact shapes.
        CompositionLocalProvider(LocalInkletStyle provides InkletStyle(roughness = 0.8, boil = 0.6), LocalSketchFrame provides frame) {
            MaterialTheme {
                Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Box(Modifier.size(220.dp, 48.dp).inkletBorder(ink, seed = 1), Alignment.Center) { Text("inkletBorder") }
                    Box(Modifier.size(220.dp, 64.dp).inkletSurface(Color(0xFFFFF3C4), ink, scribble = true, seed = 2), Alignment.Center) {
                        Text("inkletSurface")
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Each decoration comes before padding, so it draws over the padded
                        // bounds; the circle gets 10 dp so its ring has room around the word.
                        Text("Underline", Modifier.inkletDecoration(InkletDecoration.Underline, Color(0xFFD32F2F), seed = 3).padding(4.dp))
                        Text("Circle", Modifier.inkletDecoration(InkletDecoration.Circle, Color(0xFF1565C0), seed = 4).padding(10.dp))
                        Text("Highlight", Modifier.inkletDecoration(InkletDecoration.Highlight, Color(0xFFFFC400), seed = 5).padding(4.dp))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Runs from 0 to 1 over 1500 ms and then back in reverse, so the tick
                        // draws itself and then undraws.
                        val progress by rememberInfiniteTransition().animateFloat(
                            0f, 1f, infiniteRepeatable(tween(1500, easing = LinearEasing), RepeatMode.Reverse),
                        )
                        // Passing a lambda means progress is read only when sketch invokes it.
                        Box(Modifier.size(32.dp).sketch(PenShape.Check, Color(0xFF2E7D32), seed = 6, strokeProgress = { progress }))
                        // Drawn with fill set to the ink colour, so the dot is filled as well as
                        // outlined.
                        Box(Modifier.size(24.dp).sketch(PenShape.Dot, ink, fill = ink, seed = 7))
                    }
                    var text by remember { mutableStateOf("Hand-drawn text field") }
                    // Null until the label is first positioned, so the container can draw a closed
                    // outline before any bounds arrive.
                    var label by remember { mutableStateOf<Rect?>(null) }
                    Box(Modifier.width(260.dp)) {
                        // matchParentSize takes the size the text field and label give the Box,
                        // without influencing that size.
                        InkletTextFieldContainer(ink, Color.White, 8.dp, seed = 8, Modifier.matchParentSize()) { label }
                        BasicTextField(text, { text = it }, Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 12.dp))
                        // The outline's top edge runs through the label, so the label's bounds cut the gap in it.
                        Text(
                            "Label",
                            Modifier.padding(start = 16.dp).onGloballyPositioned { label = it.boundsInParent() },
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The slider writes this state, and the text beside it shows the value to two
                    // decimals.
                    var value by remember { mutableStateOf(0.4f) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        InkletSlider(value, { value = it }, Modifier.width(240.dp), seed = 9)
                        Text("%.2f".format(value), Modifier.padding(start = 12.dp))
                    }
                }
            }
        }
    }
}
