/*
 * Creates a coroutine from a suspend lambda with a receiver. The coroutine does not start until
 * the returned continuation is resumed with Unit, and it bypasses any dispatcher. Compiled lambdas
 * build their own continuation through create(). Any other implementation is wrapped in a small
 * label machine whose first resume runs the lambda and whose second resume carries the result back
 * after a suspension. BaseContinuationImpl.resumeWith then delivers the value or the failure to
 * the completion. intercepted() is the separate step that moves such a continuation onto its
 * context's dispatcher.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedByContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * The returned continuation has to be resumed exactly once with Unit. Later resumptions come from
 * the lambda's own suspension, and a third resumption fails with an error.
 */
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Debug probes may replace the completion, so only the returned one is used.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas build their own continuation through create(). Any other
    // implementation is wrapped in a two-state machine.
    return if (this !is BaseContinuationImpl) {
        // RestrictedContinuationImpl accepts only an empty context, so any other context has to go
        // through ContinuationImpl.
        val context = probeCompletion.context
        // An empty context gets a restricted continuation, which has no interceptor; any other
        // context is kept.
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                // 0 means not started, 1 means the lambda ran and may be suspended, and 2 means it
                // has finished.
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // A failure passed to the first resume is thrown before the lambda
                            // runs.
                            result.getOrThrow()
                            // Startup lambda has a receiver, so it is invoked as Function2<R, Continuation<T>, Any?>
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this)
                        }
                        // This case is reached only after the lambda suspended; returning its
                        // result, or throwing its failure, lets resumeWith complete the
                        // completion.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                /**
                 * Same states as the restricted variant, but this one keeps the context, so
                 * intercepted() can find a dispatcher in it.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            // Startup lambda has a receiver, so it is invoked as Function2<R, Continuation<T>, Any?>
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    } else
        create(receiver, probeCompletion)
}

/**
 * Intercepts this continuation when it is a [ContinuationImpl]; otherwise returns it as is.
 * ContinuationImpl's own intercepted() is internal, so the compiler would pick this function
 * again; the standard library's public one calls it.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.interceptedByContext() ?: this) as Continuation<T>
