/*
 * Each test drives TipsGuideViewModel only through handleIntent and checks two outputs: its state
 * flow and the effects sent on events. effectsOf records the effects a block of intents causes,
 * and the order of intents matters, since focus follows show and a second pick is checked against
 * the first.
 */
package com.baidu.dumate.activity.camera.guide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The camera's tips guide: show, focus, pick once, dismiss; the effects the camera screen acts on. */
class TipsGuideViewModelTest {

    /**
     * There are three cards, so a focus index of 99 clamps to index 2, the third demo.
     */
    private val demos = listOf(
        RecognitionDemo("a.webp", "鸡兔同笼", "q1", "a.png", "bos:/b/a.png"),
        RecognitionDemo("b.webp", "农夫过河", "q2", "b.png"),
        RecognitionDemo("c.webp", "键位巧思", "q3"),
    )

    private fun effectsOf(vm: TipsGuideViewModel, block: () -> Unit): List<TipsGuideEffect> = runBlocking {
        val seen = mutableListOf<TipsGuideEffect>()
        // Unconfined starts collecting at once, before block runs, so no effect the intents send
        // is missed.
        val job = launch(Dispatchers.Unconfined) { vm.events.collect { seen += it } }
        block()
        // Lets deliveries still pending reach the collector before the job is cancelled.
        yield()
        job.cancel()
        seen
    }

    @Test
    fun aPickLaunchesTheFocusedDemoOnceUntilItFails() {
        val vm = TipsGuideViewModel()
        val effects = effectsOf(vm) {
            vm.handleIntent(TipsGuideIntent.ShowIntent("点一道试试", demos))
            // Out of range clamps to the last card.
            vm.handleIntent(TipsGuideIntent.FocusIndexIntent(99))
            vm.handleIntent(TipsGuideIntent.PickCurrentIntent)
            // The first pick is still picking, so this one sends no second Launch.
            vm.handleIntent(TipsGuideIntent.PickCurrentIntent)
        }
        assertEquals(listOf(TipsGuideEffect.Launch(demos[2])), effects)
        assertTrue(vm.state.value.picking)

        vm.handleIntent(TipsGuideIntent.PickFailedIntent)
        assertFalse(vm.state.value.picking)
    }

    @Test
    fun dismissingHidesTheGuideAndTellsTheScreen() {
        val vm = TipsGuideViewModel()
        vm.handleIntent(TipsGuideIntent.ShowIntent("点一道试试", demos))
        // Showing three cards focuses the middle one.
        assertEquals(1, vm.state.value.focusedIndex)

        val effects = effectsOf(vm) {
            vm.handleIntent(TipsGuideIntent.DismissIntent)
            // A second dismiss of a hidden guide does nothing.
            vm.handleIntent(TipsGuideIntent.DismissIntent)
        }
        assertEquals(listOf<TipsGuideEffect>(TipsGuideEffect.Dismissed), effects)
        assertFalse(vm.state.value.visible)
    }
}
