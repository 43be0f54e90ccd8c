/*
 * Renders Inklet modifiers and composables into a 120 by 60 pixel image and asserts which regions
 * hold ink, plain fill or translucent colour. Every test goes through render, which provides an
 * InkletStyle and a fixed LocalSketchFrame value, so each picture shows one variant chosen only by
 * the frame argument. renderModifier attaches a modifier to a Box filling the scene, so shapes
 * span the whole image. inked counts pixels in a rectangle, and pixels flattens the buffer so two
 * renders can be compared with equality.
 */
package dev.fenravio.inklet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Renders the library's composables headless at 1 px per dp and reads their pixels. */
class InkletJobsTest {
    /**
     * Density 1 makes one dp one pixel, so the dp sizes and rectangles used in the tests read
     * directly as pixel indices; the scene is closed in finally even if rendering or conversion
     * throws.
     */
    private fun render(
        style: InkletStyle = InkletStyle(),
        frame: Int = 0,
        content: @Composable () -> Unit,
    ): PixelMap = ImageComposeScene(120, 60, Density(1f)) {
        // A new mutableStateOf(frame) for each render means nothing advances the frame while the
        // scene draws.
        CompositionLocalProvider(LocalInkletStyle provides style, LocalSketchFrame provides mutableStateOf(frame)) {
            content()
        }
    }.let { scene ->
        try { scene.render().toComposeImageBitmap().toPixelMap() } finally { scene.close() }
    }

    /**
     * The modifier is built inside the scene's composition, so it can read the provided style and
     * frame.
     */
    private fun renderModifier(style: InkletStyle = InkletStyle(), frame: Int = 0, modifier: @Composable () -> Modifier) =
        render(style, frame) { Box(Modifier.fillMaxSize().then(modifier())) }

    // Ink is black in every test, so it counts the opaque dark pixels.
    private fun PixelMap.inked(xs: IntRange = 0 until width, ys: IntRange = 0 until height) =
        xs.sumOf { x -> ys.count { y -> this[x, y].let { it.alpha > 0.5f && it.red < 0.5f } } }

    /**
     * The raw packed-colour buffer as a list, so assertEquals and assertNotEquals compare two
     * renders pixel by pixel.
     */
    private fun PixelMap.pixels() = buffer.toList()

    @Test
    fun borderInksTheEdgeAndLeavesTheCentre() {
        // Ink near the top middle and the left middle, and none across the interior box from
        // 20..100 by 15..45, shows the border follows the edges without filling.
        val image = renderModifier { Modifier.inkletBorder(Color.Black, seed = 1) }
        assertTrue(image.inked(50..70, 0..5) > 0)
        assertTrue(image.inked(0..5, 20..40) > 0)
        assertEquals(0, image.inked(20..100, 15..45))
    }

    @Test
    fun surfaceFillsAndScribblesInside() {
        // Without scribble, every interior pixel is exactly white; with scribble on, at least one
        // of the same pixels must differ from white.
        val plain = renderModifier { Modifier.inkletSurface(Color.White, Color.Black, seed = 1) }
        assertTrue((20..100).all { x -> (15..45).all { y -> plain[x, y] == Color.White } })
        val scribbled = renderModifier { Modifier.inkletSurface(Color.White, Color.Black, scribble = true, seed = 1) }
        assertTrue((20..100).any { x -> (15..45).any { y -> scribbled[x, y] != Color.White } })
    }

    @Test
    fun decorationsDrawUnderlineCircleAndHighlight() {
        // The underline may ink only the bottom rows 54..59 and nothing in rows 0..50.
        val underline = renderModifier { Modifier.inkletDecoration(InkletDecoration.Underline, Color.Black, seed = 1) }
        assertTrue(underline.inked(ys = 54..59) > 0)
        assertEquals(0, underline.inked(ys = 0..50))
        val circle = renderModifier { Modifier.inkletDecoration(InkletDecoration.Circle, Color.Black, seed = 1) }
        // The circle must touch the left middle and the top middle while the top-left and
        // bottom-right corners and the centre stay clear, so it rounds off the corners of the box.
        assertTrue(circle.inked(0..5, 25..35) > 0 && circle.inked(55..65, 0..5) > 0)
        assertEquals(0, circle.inked(0..10, 0..6) + circle.inked(110..119, 54..59) + circle.inked(40..80, 20..40))
        val highlight = renderModifier { Modifier.inkletDecoration(InkletDecoration.Highlight, Color.Black, seed = 1) }
        // The highlight leaves an alpha of about 0.22 at the centre, and since inked needs alpha
        // above 0.5, a count of 0 confirms it is only a translucent wash.
        assertEquals(0.22f, highlight[60, 30].alpha, 0.01f)
        assertEquals(0, highlight.inked())
    }

    @Test
    fun strokeProgressDrawsThatFractionOfEachContour() {
        // Progress 0 must leave no ink, and progress 0.5 must ink more than nothing but less than
        // progress 1.
        fun inked(progress: Float) = renderModifier {
            Modifier.sketch(PenShape.Rectangle, Color.Black, seed = 1, strokeProgress = { progress })
        }.inked()
        val half = inked(0.5f)
        assertEquals(0, inked(0f))
        assertTrue(half > 0 && half < inked(1f))
        val dot = renderModifier { Modifier.sketch(PenShape.Dot, Color.Black, seed = 1) }
        val check = renderModifier { Modifier.sketch(PenShape.Check, Color.Black, seed = 1) }
        // The dot must show ink near the top middle and none in the left quarter of the image.
        assertTrue(dot.inked(50..70, 0..15) > 0 && dot.inked(0..30) == 0)
        // The tick starts low on the left and ends in the top-right corner.
        assertTrue(check.inked(105..119, 0..10) > 0 && check.inked(0..20, 0..15) == 0)
    }

    @Test
    fun textFieldContainerLeavesAGapAroundTheLabel() {
        // Zero roughness and boil make the outline exact, so the top rows 0..1 can be checked
        // precisely; the 4 dp stroke makes those rows reliably inked.
        val style = InkletStyle(roughness = 0.0, boil = 0.0, strokeWidth = 4.dp)
        fun container(label: Rect?) = render(style) {
            InkletTextFieldContainer(Color.Black, Color.White, 8.dp, seed = 1, Modifier.fillMaxSize()) { label }
        }
        val closed = container(null)
        // A label spanning x 30..70 across the top must clear columns 30..70 in rows 0..1, while
        // columns 80..100 keep their ink and the interior at (60, 30) shows the white fill.
        val gapped = container(Rect(30f, 0f, 70f, 8f))
        assertTrue(closed.inked(40..60, 0..1) > 0)
        assertEquals(0, gapped.inked(30..70, 0..1))
        assertTrue(gapped.inked(80..100, 0..1) > 0)
        assertEquals(Color.White, gapped[60, 30])
    }

    @Test
    fun frameCyclesVariantsOnlyWhileAnimating() {
        val boiling = InkletStyle(boil = 2.0)
        fun frame(style: InkletStyle, frame: Int) = renderModifier(style, frame) { Modifier.inkletBorder(Color.Black, seed = 1) }.pixels()
        // With boil 2 the variants differ, so frames 0 and 1 must render differently; Rough builds
        // 3 variants, and the test expects frame 3 to give frame 0's picture again.
        assertNotEquals(frame(boiling, 0), frame(boiling, 1))
        assertEquals(frame(boiling, 0), frame(boiling, 3))
        // With animate off, a change of frame must leave the picture unchanged even though boil is
        // nonzero.
        assertEquals(frame(boiling.copy(animate = false), 0), frame(boiling.copy(animate = false), 1))
    }

    @Test
    fun styleRejectsInvalidValues() {
        // Negative roughness, NaN boil, zero stroke width and, through copy, infinite stroke width
        // must each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { InkletStyle(roughness = -0.1) }
        assertThrows(IllegalArgumentException::class.java) { InkletStyle(boil = Double.NaN) }
        assertThrows(IllegalArgumentException::class.java) { InkletStyle(strokeWidth = 0.dp) }
        assertThrows(IllegalArgumentException::class.java) { InkletStyle().copy(strokeWidth = Dp.Infinity) }
    }
}
