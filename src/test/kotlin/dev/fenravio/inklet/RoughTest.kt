/*
 * Checks Rough's geometry directly, without any rendering, by running every shape builder in
 * shapes through Rough.variants. build defaults to seed 7 and returns all three variants, which
 * the tests compare with each other and with the exact shape. They cover determinism by seed, how
 * boil separates the variants, the bound on how far points stray, exact tracing at zero roughness,
 * finite output for zero sizes, and where toPenPath starts open and closed paths.
 */
package dev.fenravio.inklet

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathMeasure
import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoughTest {
    /**
     * One builder for each Rough shape function, each with fixed sizes, so every test sees the
     * same exact geometry.
     */
    private val shapes: List<(Rough.Pen) -> List<PenStroke>> = listOf(
        { Rough.roundedRect(2.0, 3.0, 80.0, 40.0, 12.0, it) },
        { Rough.ellipse(40.0, 30.0, 35.0, 20.0, it) },
        { Rough.line(1.0, 5.0, 90.0, 5.0, it) },
        { Rough.checkmark(0.0, 0.0, 24.0, 24.0, it) },
        { Rough.dot(10.0, 10.0, 4.0, it) },
        { Rough.scribble(0.0, 0.0, 50.0, 30.0, it) },
    )

    private fun build(shape: (Rough.Pen) -> List<PenStroke>, roughness: Double, boil: Double, seed: Int = 7) =
        Rough.variants(RoughOptions(seed, roughness, boil), shape)

    @Test
    fun seedAndBoilDecideTheVariants() {
        for (shape in shapes) {
            val boiling = build(shape, 1.0, 1.0)
            // The same options must rebuild equal strokes and another seed different ones; only
            // jitter depends on the variant, so boil 1 separates variants while boil 0 makes all
            // three equal.
            assertEquals(3, boiling.size)
            assertEquals(boiling, build(shape, 1.0, 1.0))
            assertNotEquals(boiling, build(shape, 1.0, 1.0, seed = 8))
            assertNotEquals(boiling[0], boiling[1])
            val still = build(shape, 1.0, 0.0)
            assertEquals(still[0], still[1])
            assertEquals(still[0], still[2])
        }
    }

    @Test
    fun pointsStayWithinTheInsetOfTheExactShape() {
        for (shape in shapes) {
            // Zero roughness and boil give the exact shape; since trace maps points one to one,
            // strokes and points can be zipped by index. The bound is 2.1 * 2 + 1.5 = 5.7, above
            // the largest possible offset, sqrt(2) * (1.4 * 2 + 0.7 * 1.5), about 5.44.
            val exact = build(shape, 0.0, 0.0)[0]
            for (variant in build(shape, 2.0, 1.5)) {
                variant.zip(exact).forEach { (stroke, exactStroke) ->
                    stroke.points.zip(exactStroke.points).forEach { (p, e) ->
                        assertTrue(hypot(p.x - e.x, p.y - e.y) <= 2.1 * 2.0 + 1.5)
                    }
                }
            }
        }
    }

    @Test
    fun roughnessZeroTracesTheExactShape() {
        val pen = { Rough.Pen(RoughOptions(3, 0.0, 0.0), 0) }
        for (p in Rough.line(1.0, 5.0, 90.0, 5.0, pen()).flatMap { it.points }) assertEquals(5.0, p.y, 1e-9)
        for (p in Rough.ellipse(40.0, 30.0, 35.0, 20.0, pen()).flatMap { it.points }) {
            // Every ellipse point must satisfy the ellipse equation to within 1e-9.
            assertEquals(1.0, (p.x - 40) * (p.x - 40) / (35.0 * 35) + (p.y - 30) * (p.y - 30) / (20.0 * 20), 1e-9)
        }
        // A radius of 30 on a 40-high box is clamped to 20: the box's sides become half circles.
        val rect = Rough.roundedRect(0.0, 0.0, 100.0, 40.0, 30.0, pen())
        // traceTwice gives two strokes, and both must be closed.
        assertEquals(2, rect.size)
        assertTrue(rect.all { it.closed })
        // With radius 20 both arc centres sit on the segment from (20, 20) to (80, 20), so each
        // point lies 20 from its nearest point on it; for example (50, 0) clamps to cx 50, a
        // distance of 20.
        for (p in rect[0].points) {
            val cx = p.x.coerceIn(20.0, 80.0)
            assertEquals(20.0, hypot(p.x - cx, p.y - 20), 1e-9)
        }
    }

    @Test
    fun zeroSizesGiveFinitePoints() {
        val pen = Rough.Pen(RoughOptions(3, 1.0, 1.0), 1)
        // Here the radius 12 clamps to 0, the ellipse falls back to 12 points, zero-length edges
        // still add one point, and the scribble gets ceil(0 / 6) = 0 lines, so no division can
        // yield NaN or infinity.
        val strokes = Rough.roundedRect(0.0, 0.0, 0.0, 0.0, 12.0, pen) + Rough.ellipse(0.0, 0.0, 0.0, 0.0, pen) +
            Rough.line(0.0, 0.0, 0.0, 0.0, pen) + Rough.checkmark(0.0, 0.0, 0.0, 0.0, pen) +
            Rough.dot(0.0, 0.0, 0.0, pen) + Rough.scribble(0.0, 0.0, 0.0, 0.0, pen)
        assertTrue(strokes.flatMap { it.points }.all { it.x.isFinite() && it.y.isFinite() })
    }

    @Test
    fun toPenPathStartsAndEndsStrokesWhereTheyShould() {
        val points = listOf(PenPoint(0.0, 0.0), PenPoint(4.0, 8.0), PenPoint(10.0, 0.0))
        // Scaled by 2, the open path starts at (0, 0) and ends at the last point, (10, 0) * 2 =
        // (20, 0).
        val open = PathMeasure().apply { setPath(listOf(PenStroke(points)).toPenPath(2f), false) }
        assertEquals(Offset(0f, 0f), open.getPosition(0f))
        assertEquals(Offset(20f, 0f), open.getPosition(open.length))
        // For a closed stroke the path starts at (10, 0), the midpoint between the scaled last
        // point (20, 0) and first point (0, 0).
        val closed = PathMeasure().apply { setPath(listOf(PenStroke(points, closed = true)).toPenPath(2f), true) }
        assertEquals(Offset(10f, 0f), closed.getPosition(0f))
    }
}
