/*
 * Enumerates three decoration kinds, with Underline first in declaration order.
 */
package dev.fenravio.inklet

/** Decoration styles. */
enum class InkletDecoration {
  Underline,

  Highlight,

  Circle,
}
