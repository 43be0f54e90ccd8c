package dev.fenravio.inklet

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

/** Hand-drawn rounded-rect outline and fill for a text field; the frame shown
 *  follows [LocalSketchFrame]. */
@Composable
fun InkletTextFieldContainer(
    ink: Color,
    fill: Color,
    cornerRadius: Dp,
    seed: Int,
    modifier: Modifier = Modifier,
    /** Bounds of a label to leave a gap in the outline around;
     *  null or empty leaves the outline closed. */
    labelBounds: () -> Rect? = { null },
) {
    val style = LocalInkletStyle.current
    val frame = LocalSketchFrame.current

    val drawer = remember(seed, style, cornerRadius, frame, fill, labelBounds, ink) {
        { d: CacheDrawScope ->
            val w = d.size.width.toDouble() / d.density
            val h = d.size.height.toDouble() / d.density
            val base = RoughOptions(
                seed = seed,
                roughness = style.roughness,
                boil = if (style.animate) style.boil else 0.0,
            )
            // Keep the wobbly stroke inside the bounds, but never past the middle of the box.
            val inset = (2.1 * base.roughness + base.boil + style.strokeWidth.value / 2)
                .coerceAtMost(min(w, h) / 2)

            val variants = Rough.variants(base) {
                // The rectangle is inset on every side.
                Rough.roundedRect(
                    inset,
                    inset,
                    w - inset * 2,
                    h - inset * 2,
                    cornerRadius.value.toDouble(),
                    it,
                )
            }
            val strokes = variants.map { it.toPenPath(d.density) }
            // Fills use only the first element of each variant, so the fill comes from one outline
            // and the ink strokes sit over it.
            val fills = variants.map { it.take(1).toPenPath(d.density) }
            val strokePen = with(d) {
                Stroke(
                    width = style.strokeWidth.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                )
            }

            d.onDrawBehind {
                // The frame counter picks a variant and wraps around; with 3 variants, frame 7
                // draws index 1.
                val i = frame.value % strokes.size
                // Fill first, then the outline on top.
                drawPath(fills[i], fill)

                // The bounds are read on each draw, so the gap follows the label without
                // rebuilding the cached paths.
                val gap = labelBounds()?.takeIf { !it.isEmpty }
                if (gap == null) {
                    drawPath(strokes[i], ink, style = strokePen)
                } else {
                    // Cut the label's bounds, slightly padded, out of the outline.
                    val l = gap.left - 4.dp.toPx()
                    val t = gap.top - 1.dp.toPx()
                    val r = gap.right + 4.dp.toPx()
                    val b = gap.bottom + 1.dp.toPx()
                    withTransform({
                        // Difference draws the outline everywhere except inside the padded label
                        // rectangle.
                        clipRect(left = l, top = t, right = r, bottom = b, clipOp = ClipOp.Difference)
                    }) {
                        drawPath(strokes[i], ink, style = strokePen)
                    }
                }
            }
        }
    }

    Box(modifier = modifier.drawWithCache(drawer))
}
