package dev.fenravio.inklet

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Immutable

/**
 * Motion tokens shared by Inklet components.
 *
 * @property checkbox Spec for checkbox check/uncheck animation. Defaults to a 200ms linear tween.
 * @property toggle Spec for toggle animation. Defaults to a 180ms tween.
 */
@Immutable
data class InkletMotion(
  val checkbox: FiniteAnimationSpec<Float> = tween(durationMillis = 200, easing = LinearEasing),
  val toggle: FiniteAnimationSpec<Float> = tween(durationMillis = 180),
)
