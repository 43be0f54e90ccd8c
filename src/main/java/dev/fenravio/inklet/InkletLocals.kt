package dev.fenravio.inklet

import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf

/** The [InkletStyle] that Inklet components draw with; callers provide it. */
val LocalInkletStyle = compositionLocalOf { InkletStyle() }

/**
 * The frame counter that picks which rough variant is drawn. Callers provide it and advance it
 * to make outlines boil; Inklet itself ticks nothing.
 */
val LocalSketchFrame = compositionLocalOf<State<Int>> { mutableStateOf(0) }
