package dev.fenravio.inklet

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tunable style parameters for hand-drawn components.
 *
 * @property roughness Overall wobbliness; must be finite and non-negative.
 * @property boil Amount of jitter; must be finite and non-negative.
 * @property strokeWidth Stroke thickness; must be finite and positive.
 * @property animate Master switch for animation.
 */
@Immutable
data class InkletStyle(
  val roughness: Double = 0.3,
  val boil: Double = 0.3,
  val strokeWidth: Dp = 1.2.dp,
  val animate: Boolean = true,
) {
  /**
   * Violations throw IllegalArgumentException on construction, copy() included.
   */
  init {
    require(roughness.isFinite() && roughness >= 0.0)
    require(boil.isFinite() && boil >= 0.0)
    // Infinity passes the positive check, so finiteness is tested separately.
    require(strokeWidth.value.isFinite() && strokeWidth > 0.dp)
  }
}
