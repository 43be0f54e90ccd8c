package dev.fenravio.inklet

import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * How a [Rough] shape is drawn, in dp.
 *
 * @property seed Picks the wobble; the same seed gives the same strokes.
 * @property roughness How far the pen wobbles off the exact shape; the same in every variant.
 * @property boil How far each variant jitters on top of that; 0 makes all variants equal.
 */
data class RoughOptions(val seed: Int, val roughness: Double, val boil: Double)

/**
 * Builds hand-drawn shapes as pen strokes in dp. No point lies further than
 * `2.1 * roughness + boil` from the exact shape, so callers inset the shape by that much.
 */
object Rough {
    private const val VARIANT_COUNT = 3
    // Longest gap, in dp, between two traced points of an edge.
    private const val STEP = 10.0
    // Points on each quarter arc of a rounded corner.
    private const val ARC_STEPS = 4
    // Gap, in dp, between the lines of a scribble.
    private const val HATCH_GAP = 6.0

    /** One variant's pen: its wobble follows the seed alone, its jitter the variant too. */
    class Pen internal constructor(private val options: RoughOptions, variant: Int) {
        private val wobble = Random(options.seed)
        private val jitter = Random(options.seed * 31 + variant + 1)

        // Up to 0.7 * amount either way on one axis; the shift, wobble and jitter together stay
        // within sqrt(2) * (1.4 * roughness + 0.7 * boil) of the exact point.
        private fun Random.spread(amount: Double) = (nextDouble() * 2 - 1) * 0.7 * amount

        /** One pen pass over [exact]: a shift for the whole pass, and a wobble and jitter per point. */
        internal fun trace(exact: List<PenPoint>, closed: Boolean = false): PenStroke {
            val shiftX = wobble.spread(options.roughness)
            val shiftY = wobble.spread(options.roughness)
            return PenStroke(
                exact.map { p ->
                    PenPoint(
                        p.x + shiftX + wobble.spread(options.roughness) + jitter.spread(options.boil),
                        p.y + shiftY + wobble.spread(options.roughness) + jitter.spread(options.boil),
                    )
                },
                closed,
            )
        }

        /** The outline, then a second, separately wobbled pass over it. */
        internal fun traceTwice(exact: List<PenPoint>, closed: Boolean = false) = listOf(trace(exact, closed), trace(exact, closed))
    }

    /** Builds the [VARIANT_COUNT] variants of one shape, calling [shape] once for each. */
    fun variants(options: RoughOptions, shape: (Pen) -> List<PenStroke>): List<List<PenStroke>> =
        List(VARIANT_COUNT) { shape(Pen(options, it)) }

    /** Adds points along a straight edge to [to], no more than [STEP] apart. */
    private fun MutableList<PenPoint>.edgeTo(to: PenPoint) {
        val from = lastOrNull() ?: return run { add(to) }
        val count = maxOf(1, ceil(hypot(to.x - from.x, to.y - from.y) / STEP).toInt())
        for (i in 1..count) add(PenPoint(from.x + (to.x - from.x) * i / count, from.y + (to.y - from.y) * i / count))
    }

    private fun edge(x1: Double, y1: Double, x2: Double, y2: Double) =
        mutableListOf(PenPoint(x1, y1)).apply { edgeTo(PenPoint(x2, y2)) }

    /** A closed rounded rectangle, then a second pass; [r] is clamped to half the smaller side. */
    fun roundedRect(x: Double, y: Double, w: Double, h: Double, r: Double, pen: Pen): List<PenStroke> {
        val radius = r.coerceIn(0.0, maxOf(0.0, minOf(w, h) / 2))
        // Clockwise from the top-left corner; each arc turns a quarter around its centre.
        val centres = listOf(
            PenPoint(x + radius, y + radius), PenPoint(x + w - radius, y + radius),
            PenPoint(x + w - radius, y + h - radius), PenPoint(x + radius, y + h - radius),
        )
        val outline = mutableListOf<PenPoint>()
        centres.forEachIndexed { corner, c ->
            for (i in 0..ARC_STEPS) {
                val angle = PI * (1 + corner / 2.0 + i / (2.0 * ARC_STEPS))
                outline.edgeTo(PenPoint(c.x + radius * cos(angle), c.y + radius * sin(angle)))
            }
        }
        // The left edge back up; the closed stroke joins its last point to the first.
        outline.edgeTo(outline.first())
        outline.removeAt(outline.lastIndex)
        return pen.traceTwice(outline, closed = true)
    }

    private fun loop(cx: Double, cy: Double, rx: Double, ry: Double, count: Int) =
        List(count) { PenPoint(cx + rx * cos(2 * PI * it / count), cy + ry * sin(2 * PI * it / count)) }

    /** A closed ellipse, then a second pass. */
    fun ellipse(cx: Double, cy: Double, rx: Double, ry: Double, pen: Pen): List<PenStroke> {
        val circumference = 2 * PI * sqrt((rx * rx + ry * ry) / 2)
        val outline = loop(cx, cy, rx, ry, maxOf(12, ceil(circumference / STEP).toInt()))
        return pen.traceTwice(outline, closed = true)
    }

    /** A straight line, then a second pass. */
    fun line(x1: Double, y1: Double, x2: Double, y2: Double, pen: Pen): List<PenStroke> =
        pen.traceTwice(edge(x1, y1, x2, y2))

    /** An open tick in its box: down from the left, then up to the top right. */
    fun checkmark(x: Double, y: Double, w: Double, h: Double, pen: Pen): List<PenStroke> {
        val points = edge(x, y + h * 0.55, x + w * 0.4, y + h).apply { edgeTo(PenPoint(x + w, y)) }
        return listOf(pen.trace(points))
    }

    /** A small closed loop of radius [r] around its centre. */
    fun dot(cx: Double, cy: Double, r: Double, pen: Pen): List<PenStroke> =
        listOf(pen.trace(loop(cx, cy, r, r, 8), closed = true))

    /** Diagonal hatching across the box, one stroke a line; callers clip it to their fill. */
    fun scribble(x: Double, y: Double, w: Double, h: Double, pen: Pen): List<PenStroke> {
        val lines = ceil((w + h) / HATCH_GAP).toInt()
        // Line c runs where u + v = c, from the left or bottom edge up to the top or right edge.
        return List(lines) {
            val c = (it + 0.5) * (w + h) / lines
            val u1 = maxOf(0.0, c - h)
            val u2 = minOf(c, w)
            pen.trace(edge(x + u1, y + c - u1, x + u2, y + c - u2))
        }
    }
}
