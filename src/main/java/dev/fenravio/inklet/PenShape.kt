package dev.fenravio.inklet

/** Shapes that [sketch] can draw with the rough pen. */
enum class PenShape {
  Rectangle,

  Ellipse,

  Line,

  Check,

  Dot,
}
