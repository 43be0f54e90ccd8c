package dev.fenravio.inklet

/** One traced point of a pen stroke, in dp. */
data class PenPoint(val x: Double, val y: Double)

/**
 * One traced pen stroke, in dp; [toPenPath] turns it into pixels.
 *
 * @property closed Whether the stroke loops back from its last point to its first.
 */
data class PenStroke(val points: List<PenPoint>, val closed: Boolean = false)
