package dev.fenravio.inklet.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.fenravio.inklet.PenShape
import dev.fenravio.inklet.sketch

/**
 * Material 3 [Slider] with a hand-drawn thumb and track.
 *
 * Structurally a wrapper over M3 [Slider]; only the thumb and track
 * are redrawn with `Modifier.sketch`. The track active / inactive
 * segments split at the thumb fraction:
 *
 * - **Active segment** uses the active track color of [colors]
 *   drawn as a partial-width line.
 * - **Inactive segment** uses the inactive track color of [colors]
 *   drawn across the full track width.
 *
 * The thumb is an inked [dev.fenravio.inklet.PenShape.Ellipse] inside a
 * `28.dp × 48.dp` box.
 *
 * **Focus**: when the slider gains focus, the thumb switches to ink
 * (`onSurface`) to mark interaction.
 */
@Composable
fun InkletSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = SliderDefaults.colors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    seed: Int? = null,
) {
    // Reads the same source handed to [Slider], so focus reflects the slider's own interactions.
    val isFocused by interactionSource.collectIsFocusedAsState()
    // [colors] is never passed to [Slider], because the thumb and track slots are custom-drawn.
    // The enabled and disabled variants are therefore resolved here.
    val effectiveActive = if (enabled) colors.activeTrackColor
    else colors.disabledActiveTrackColor
    val effectiveInactive = if (enabled) colors.inactiveTrackColor
    else colors.disabledInactiveTrackColor
    val effectiveThumb = if (enabled) colors.thumbColor
    else colors.disabledThumbColor

    // Gate the M3 callbacks against `enabled` so a disabled slider
    // does not respond to user input even on direct invocations that
    // bypass M3's own pointer gates.
    val safeOnValueChange = remember(enabled, onValueChange) {
        { v: Float -> if (enabled) onValueChange(v) }
    }
    // Always hands M3 a non-null lambda; a null `onValueChangeFinished` becomes a no-op. Keyed on
    // `enabled` so toggling it rebuilds the gate.
    val safeOnValueChangeFinished = remember(enabled, onValueChangeFinished) {
        { if (enabled && onValueChangeFinished != null) onValueChangeFinished() }
    }

    Slider(
        value = value,
        onValueChange = safeOnValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        onValueChangeFinished = safeOnValueChangeFinished,
        interactionSource = interactionSource,
        thumb = {
            Box(
                modifier = Modifier.size(width = 28.dp, height = 48.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Focus overrides the fill even when disabled. The contour keeps `effectiveThumb`,
                // so the enabled or disabled outline stays visible.
                val thumbFill = if (isFocused) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    effectiveThumb
                }
                // Thumb and track strokes share `seed`, so a fixed seed makes every stroke
                // repeatable across recompositions.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .sketch(
                            shape = PenShape.Ellipse,
                            ink = effectiveThumb,
                            fill = thumbFill,
                            seed = seed,
                        ),
                )
            }
        },
        track = { sliderState ->
            // Fraction of the value range covered by the current value.
            val length = valueRange.endInclusive - valueRange.start
            val thumbFraction = if (length > 0f) {
                ((sliderState.value - valueRange.start) / length).coerceIn(0f, 1f)
            } else {
                // A zero-length or inverted range would divide by zero or go negative, so the
                // fraction falls back to 0 and no active segment is drawn. Example: range 0..10
                // with value 2.5 gives 0.25.
                0f
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Inactive track — full width, faded ink.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                        .sketch(
                            shape = PenShape.Line,
                            ink = effectiveInactive,
                            seed = seed,
                        ),
                )
                // Active track — partial width: thumb fraction of
                // the full track width.
                if (thumbFraction > 0f) {
                    // Declared after the inactive line so it paints on top of it, starting at the
                    // left edge. At fraction 0 it is skipped entirely rather than laid out at zero
                    // width.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth(thumbFraction)
                            .height(12.dp)
                            .sketch(
                                shape = PenShape.Line,
                                ink = effectiveActive,
                                seed = seed,
                            ),
                    )
                }
            }
        },
    )
}
