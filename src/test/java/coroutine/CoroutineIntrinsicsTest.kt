/*
 * Covers both branches of createCoroutineUnintercepted, a compiled lambda and a hand-written
 * implementation that suspends. The hand-written case runs without a dispatcher, through one after
 * intercepted(), and with a failed first resume. Every step runs inline, so results can be
 * asserted right after each resume.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CoroutineIntrinsicsTest {
    /**
     * Records the result it receives instead of running anything further.
     */
    private class Completion<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    /**
     * Counts each dispatch and then runs the block on the calling thread, so the coroutine stays
     * synchronous.
     */
    private class CountingDispatcher : CoroutineDispatcher() {
        var dispatched = 0
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            dispatched++
            block.run()
        }
    }

    /** Not a compiled suspend lambda: it suspends once and waits to be resumed. */
    private class Length : suspend (String) -> Int {
        var ran = false
        var waiting: Continuation<Int>? = null
        override suspend fun invoke(receiver: String): Int {
            ran = true
            // Suspends until waiting is resumed, then adds the receiver's length to the value it
            // was resumed with.
            return suspendCoroutine { waiting = it } + receiver.length
        }
    }

    private fun Length.start(receiver: String, completion: Continuation<Int>): Continuation<Unit> {
        // A suspend (String) -> Int converts to the receiver form, and because Length is not a
        // compiled lambda, creation takes the wrapper path.
        val block: suspend String.() -> Int = this
        return block.createCoroutineUnintercepted(receiver, completion)
    }

    @Test
    fun compiledLambdaRunsWithItsReceiver() {
        val completion = Completion<Int>()
        val block: suspend String.() -> Int = { length * 2 }
        block.createCoroutineUnintercepted("abc", completion).resumeWith(Result.success(Unit))
        // "abc".length * 2 = 6, and it is delivered at once because the lambda never suspends.
        assertEquals(6, completion.result!!.getOrThrow())
    }

    @Test
    fun otherImplementationsRunWithAndWithoutDispatcher() {
        val plain = Completion<Int>()
        val length = Length()
        length.start("abcd", plain).resumeWith(Result.success(Unit))
        length.waiting!!.resumeWith(Result.success(10))
        // The value 10 resumed into the lambda plus "abcd".length 4 gives 14.
        assertEquals(14, plain.result!!.getOrThrow())

        val dispatcher = CountingDispatcher()
        val dispatched = Completion<Int>(dispatcher)
        Length().apply {
            // Without intercepted(), the start would bypass the dispatcher and only the resumption
            // would count.
            start("ab", dispatched).intercepted().resumeWith(Result.success(Unit))
            waiting!!.resumeWith(Result.success(1))
        }
        assertEquals(2, dispatcher.dispatched) // the start and the resumption after the suspension
        // The value 1 plus "ab".length 2 gives 3.
        assertEquals(3, dispatched.result!!.getOrThrow())

        val failed = Completion<Int>()
        val notRun = Length()
        notRun.start("x", failed).resumeWith(Result.failure(IllegalStateException("cancelled")))
        // The failure is thrown in label 0 before the lambda is invoked, and it reaches the
        // completion as its result.
        assertFalse(notRun.ran)
        assertEquals("cancelled", failed.result!!.exceptionOrNull()!!.message)
    }
}
