/*
 * Turns stroke lists from Rough into Compose paths and draws them as hand-drawn outlines, fills,
 * hatching and underlines around a composable's content. The public inklet modifiers only pick a
 * PenShape and colors and forward to sketch. sketch reads the current style and frame, fixes a
 * seed, and builds all geometry inside drawWithCache. Each variant becomes an outline path and a
 * fill path, plus per-stroke measures when partial tracing is asked for. At draw time the frame
 * value picks one variant, and strokeProgress is read there too, outside the cached geometry.
 */
package dev.fenravio.inklet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/** Converts traced pen strokes into one smooth rendered path. */
fun List<PenStroke>.toPenPath(density: Float): Path = Path().apply {
    // Points are in dp, so multiplying by density gives pixels: x = 10.0 at density 2.5 lands at
    // 25f.
    fun px(value: Double) = (value * density).toFloat()
    for (stroke in this@toPenPath) {
        val points = stroke.points
        if (points.isEmpty()) continue
        // Each point becomes a quadratic control point and the curve passes through the midpoints
        // between neighbours, wrapping from the last point back to the first.
        if (stroke.closed && points.size > 2) {
            // Starting at the midpoint of the last and first points makes the final quadratic end
            // exactly where the path began, so close() adds no visible straight edge.
            val start = Offset(px((points.last().x + points.first().x) / 2), px((points.last().y + points.first().y) / 2))
            moveTo(start.x, start.y)
            points.indices.forEach { i ->
                val point = points[i]
                val next = points[(i + 1) % points.size]
                quadraticTo(px(point.x), px(point.y), px((point.x + next.x) / 2), px((point.y + next.y) / 2))
            }
            close()
        } else {
            // Open strokes start and end on their real endpoints, and only interior points act as
            // controls. Points A, B, C give moveTo A, a quadratic with control B to the midpoint
            // of B and C, then a line to C. Two points give one straight line.
            moveTo(px(points.first().x), px(points.first().y))
            for (i in 1 until points.lastIndex) {
                val point = points[i]
                val next = points[i + 1]
                quadraticTo(px(point.x), px(point.y), px((point.x + next.x) / 2), px((point.y + next.y) / 2))
            }
            lineTo(px(points.last().x), px(points.last().y))
            // Closed strokes with one or two points reach this branch and are closed with a
            // straight segment.
            if (stroke.closed) close()
        }
    }
}

/**
 * Draws a rough, hand-drawn outline.
 */
@Composable
fun Modifier.inkletBorder(
    color: Color,
    cornerRadius: Dp = 12.dp,
    seed: Int? = null,
): Modifier = sketch(
    shape = PenShape.Rectangle,
    ink = color,
    cornerRadius = cornerRadius,
    seed = seed,
)

/**
 * Draws a rough surface with inked contours and optional decorative hatching.
 */
@Composable
fun Modifier.inkletSurface(
    containerColor: Color,
    ink: Color,
    cornerRadius: Dp = 12.dp,
    scribble: Boolean = false,
    seed: Int? = null,
): Modifier = sketch(
    shape = PenShape.Rectangle,
    ink = ink,
    fill = containerColor,
    cornerRadius = cornerRadius,
    scribble = scribble,
    seed = seed,
)

/** Draws one of Inklet's hand-drawn decorations with the same renderer. */
@Composable
fun Modifier.inkletDecoration(
    decoration: InkletDecoration,
    color: Color,
    seed: Int? = null,
): Modifier = when (decoration) {
    // The underline flag moves the line from the vertical centre down to the bottom edge, less the
    // inset.
    InkletDecoration.Underline -> sketch(PenShape.Line, ink = color, seed = seed, underline = true)
    InkletDecoration.Circle -> sketch(PenShape.Ellipse, ink = color, seed = seed)
    // Only the translucent fill shows, because the ink is transparent; copy replaces the color's
    // own alpha with 0.22.
    InkletDecoration.Highlight -> sketch(
        shape = PenShape.Rectangle,
        ink = Color.Transparent,
        fill = color.copy(alpha = 0.22f),
        cornerRadius = 2.dp,
        seed = seed,
    )
}

/**
 * Shared renderer for every hand-drawn shape. When strokeProgress is null, the full outline is
 * drawn and no PathMeasures are built.
 */
@Composable
fun Modifier.sketch(
    shape: PenShape,
    ink: Color,
    fill: Color = Color.Transparent,
    cornerRadius: Dp = 12.dp,
    scribble: Boolean = false,
    seed: Int? = null,
    underline: Boolean = false,
    scribbleAlpha: Float = 1f,
    strokeProgress: (() -> Float)? = null,
): Modifier {
    val style = LocalInkletStyle.current
    val frame = LocalSketchFrame.current
    // Retain a random seed across ordinary recompositions, but accept an explicit seed.
    val mountSeed = remember(seed) { seed ?: Random.nextInt() }

    return drawWithCache {
        val widthPx = size.width.toDouble()
        val heightPx = size.height.toDouble()
        val widthDp = widthPx / density
        val heightDp = heightPx / density

        // Small controls should look hand-drawn, not scribbled.
        val roughnessScale = if (shape == PenShape.Line) 1.0 else (minOf(widthDp, heightDp) / 48.0).coerceAtMost(1.0)

        val options = RoughOptions(
            seed = mountSeed,
            roughness = style.roughness * roughnessScale,
            boil = if (style.animate) style.boil * roughnessScale else 0.0,
        )
        // Keep decorations inside their layout bounds while compensating for stroke width and roughness.
        val edgeInset = (options.roughness * 2.1 + options.boil + style.strokeWidth.value / 2.0)
            .coerceAtMost(minOf(widthDp, heightDp) / 2.0)
        val variants = Rough.variants(options) {
            when (shape) {
                PenShape.Rectangle -> Rough.roundedRect(edgeInset, edgeInset, widthDp - edgeInset * 2, heightDp - edgeInset * 2, cornerRadius.value.toDouble(), it)
                PenShape.Ellipse -> Rough.ellipse(widthDp / 2, heightDp / 2, widthDp / 2 - edgeInset, heightDp / 2 - edgeInset, it)
                PenShape.Line -> {
                    val y = if (underline) heightDp - edgeInset else heightDp / 2
                    Rough.line(edgeInset, y, widthDp - edgeInset, y, it)
                }
                PenShape.Check -> Rough.checkmark(edgeInset, edgeInset, widthDp - edgeInset * 2, heightDp - edgeInset * 2, it)
                // Example: a 20 dp square with a 4 dp inset gets a radius of (10 - 4) / 1.3, about
                // 4.6 dp.
                PenShape.Dot -> Rough.dot(widthDp / 2, heightDp / 2, (minOf(widthDp, heightDp) / 2 - edgeInset) / 1.3, it)
            }
        }
        val paths = variants.map { strokes ->
            strokes.toPenPath(density)
        }
        // Trace using the real, anchored pen strokes rather than an approximation of the bounds.
        val measures = if (strokeProgress == null) {
            emptyList()
        } else {
            // Each stroke gets its own PathMeasure, so every contour is traced from its own start
            // by the same fraction.
            variants.map { strokes ->
                strokes.map { stroke -> 
                    PathMeasure().apply {
                        // forceClosed follows the stroke's closed flag, so the closing segment
                        // counts toward the measured length.
                        setPath(listOf(stroke).toPenPath(density), stroke.closed)
                    }
                }
            }
        }
        // One scratch path is reset before each contour, so the draw pass allocates no paths.
        val segment = if (strokeProgress == null) null else Path()
        // Only the first stroke of each variant forms the fill and the hatching clip.
        val fillPaths = variants.map { strokes -> strokes.take(1).toPenPath(density) }
        val scribblePaths = if (!scribble) emptyList() else Rough.variants(options) {
            Rough.scribble(edgeInset, edgeInset, widthDp - edgeInset * 2, heightDp - edgeInset * 2, it)
        }.map { strokes -> strokes.toPenPath(density) }
        val stroke = Stroke(width = style.strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)

        onDrawWithContent {
            // The frame value cycles through the cached variants: with four variants, frame 6
            // shows variant 2.
            val pathIndex = frame.value % paths.size
            // The background fills first, then the rough pen draws on top.
            if (fill != Color.Transparent) drawPath(fillPaths[pathIndex], fill)
            if (scribblePaths.isNotEmpty()) {
                clipPath(fillPaths[pathIndex]) {
                    // Hatching uses 16% of the ink's alpha, scaled again by scribbleAlpha, and is
                    // clipped to the fill contour.
                    drawPath(scribblePaths[pathIndex], ink.copy(alpha = ink.alpha * .16f * scribbleAlpha), style = stroke)
                }
            }
            // Content sits above the fill and hatching but below the outline.
            drawContent()
            // A null progress counts as complete, and values outside 0..1 are clamped, so 0 draws
            // no outline.
            val progress = strokeProgress?.invoke()?.coerceIn(0f, 1f) ?: 1f
            if (progress == 1f) {
                drawPath(paths[pathIndex], ink, style = stroke)
            } else if (progress > 0f && segment != null) {
                // Draw each contour up to the requested fraction of its length.
                measures[pathIndex].forEach { contour ->
                    segment.reset()
                    // Example: a 200 px contour at progress 0.25 draws its first 50 px.
                    contour.getSegment(0f, contour.length * progress, segment, true)
                    drawPath(segment, ink, style = stroke)
                }
            }
        }
    }
}
