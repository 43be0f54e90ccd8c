/*
 * Drives InkletSlider through the Compose test rule and checks semantics, key input, the enabled
 * gate and the focused thumb colour. value and enabled are snapshot state fields of the test, so
 * the slider's callback writes value and the assertions read it after runOnIdle. show composes the
 * slider with those fields under the tag "slider", which the slider property finds. JUnit makes a
 * new instance for each test, so each test begins at 0.5 and enabled.
 */
package dev.fenravio.inklet.material3

import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class InkletSliderTest {
    @get:Rule
    val rule = createComposeRule()

    private var value by mutableStateOf(0.5f)
    /**
     * Set before show, so the slider is composed already disabled.
     */
    private var enabled by mutableStateOf(true)
    private val slider get() = rule.onNodeWithTag("slider")

    private fun show() = rule.setContent {
        InkletSlider(value, { value = it }, Modifier.width(200.dp).testTag("slider"), enabled = enabled, seed = 1)
    }

    @Test
    fun progressAndArrowKeysChangeTheValue() {
        show()
        // SetProgress 0.8 must store 0.8 within 1e-4; the slider then needs focus before the left
        // arrow can lower the value.
        slider.performSemanticsAction(SemanticsActions.SetProgress) { it(0.8f) }
        rule.runOnIdle { assertEquals(0.8f, value, 1e-4f) }
        slider.requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.runOnIdle { assertTrue(value < 0.8f) }
    }

    @Test
    fun disabledSliderIgnoresInput() {
        enabled = false
        show()
        // A disabled M3 slider still offers SetProgress; InkletSlider's own gate drops it.
        slider.performClick().performSemanticsAction(SemanticsActions.SetProgress) { it(0.9f) }
        rule.runOnIdle { assertEquals(0.5f, value) }
    }

    @Test
    fun focusFillsTheThumbWithOnSurface() {
        var onSurface = 0L
        rule.setContent {
            // The theme's onSurface colour, packed as a Long so it can be compared with a captured
            // pixel's packed value.
            onSurface = MaterialTheme.colorScheme.onSurface.value.toLong()
            InkletSlider(value, { value = it }, Modifier.width(200.dp).testTag("slider"), seed = 1)
        }
        // Reads the centre pixel of the captured slider, where the thumb sits at the starting
        // value of 0.5.
        fun thumbCentre() = slider.captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2].value.toLong() }
        assertTrue(thumbCentre() != onSurface)
        slider.requestFocus()
        // Waits for the focus change to recompose before the second capture.
        rule.runOnIdle { }
        assertEquals(onSurface, thumbCentre())
    }
}
