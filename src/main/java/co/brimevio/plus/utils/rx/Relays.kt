/*
 * Wraps RxJava subjects as Observables that expose only `accept`, so callers can emit but can
 * never complete or error them. Emissions pass through a serialized view of the subject, while
 * observers subscribe to the raw subject.
 */
package co.brimevio.plus.utils.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * An Observable that never terminates: [accept] emits a value to the current observers, and each
 * new observer first receives the latest value, if any. [accept] may be called from any thread.
 */
class BehaviorRelay<T> private constructor() : Observable<T>() {
    private val subject = BehaviorSubject.create<T>()
    /**
     * The serialized view orders `onNext` calls made from several threads. Both fields wrap the
     * same subject, so observers see every value accepted through it.
     */
    private val serialized = subject.toSerialized()

    /**
     * A null value fails here with a NullPointerException, because `!!` checks it before the
     * subject sees it.
     */
    fun accept(value: T) = serialized.onNext(value!!)

    fun hasValue(): Boolean = subject.hasValue()

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        fun <T> create(): BehaviorRelay<T> = BehaviorRelay()
    }
}

/**
 * An Observable that never terminates: [accept] emits a value to the current observers. [accept]
 * may be called from any thread.
 */
class PublishRelay<T> private constructor() : Observable<T>() {
    private val subject = PublishSubject.create<T>()
    private val serialized = subject.toSerialized()

    /**
     * Null fails here too, through the same `!!` check as in `BehaviorRelay.accept`.
     */
    fun accept(value: T) = serialized.onNext(value!!)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        fun <T> create(): PublishRelay<T> = PublishRelay()
    }
}
