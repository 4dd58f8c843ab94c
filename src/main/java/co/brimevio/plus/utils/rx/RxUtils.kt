/*
 * Subscribe helpers that always attach an error consumer, so a failing stream is logged through
 * Plog. None of these errors reaches RxJava's global error handler. The `justDo` forms return
 * nothing, which leaves their subscription undisposable. The `subscribeBy` forms return the
 * Disposable, and they default to untagged logging.
 */
package co.brimevio.plus.utils.rx

import co.brimevio.plus.utils.log.Plog
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

private val logError: (Throwable) -> Unit = { Plog.error(it) }

/**
 * The tags come first and the throwable last in the call to `Plog.error`.
 */
private fun errorLogger(tags: Array<out String>): (Throwable) -> Unit = { Plog.error(*tags, it) }

/** Subscribes, passing the value to [onSuccess]; an error is logged with [tags]. */
fun <T> Single<T>.justDo(vararg tags: String, onSuccess: (T) -> Unit = {}) {
    subscribe(onSuccess, errorLogger(tags))
}

/** Subscribes, passing each value to [onNext]; an error is logged with [tags]. */
fun <T> Flowable<T>.justDo(vararg tags: String, onNext: (T) -> Unit = {}) {
    subscribe(onNext, errorLogger(tags))
}

/** Subscribes, passing each value to [onNext]; an error is logged with [tags]. */
fun <T> Observable<T>.justDo(tags: Array<String> = emptyArray(), onNext: (T) -> Unit = {}) {
    // Unlike the other overloads, this one takes an Array, not a vararg, so callers pass
    // `arrayOf(...)` as the first argument.
    subscribe(onNext, errorLogger(tags))
}

/** Subscribes, calling [onComplete] on completion; an error is logged with [tags]. */
fun Completable.justDo(vararg tags: String, onComplete: () -> Unit = {}) {
    subscribe(onComplete, errorLogger(tags))
}

/** Subscribes to [completable], calling [onComplete] on completion; an error is logged. */
fun justDo(completable: Completable, onComplete: () -> Unit) = completable.justDo(onComplete = onComplete)

/** A Single that runs [callable] on subscription; a throw becomes its error. */
fun <T : Any> safeSingleFromCallable(callable: () -> T): Single<T> = Single.create { emitter ->
    try {
        // `callable` runs again on every subscription, because `Single.create` runs its body per
        // subscriber.
        emitter.onSuccess(callable())
    } catch (ex: Throwable) {
        // If the subscriber has already disposed, `tryOnError` drops the error instead of sending
        // it to RxJava's global handler.
        emitter.tryOnError(ex)
    }
}

/**
 * Without an `onError`, errors are logged with no tags.
 */
fun <T> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {}
): Disposable = subscribe(onSuccess, onError)

fun <T> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {}
): Disposable = subscribe(onNext, onError, onComplete)
