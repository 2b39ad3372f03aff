/*
 * Lets an Rx subscription be filed under a subscriber in Bus, so a later
 * Bus.unregister(subscriber) disposes it.
 */
@file:JvmName("BusKt")

package com.brarato.base.utils

import io.reactivex.disposables.Disposable

fun Disposable.registerInBus(subscriber: Any) {
    Bus.register(subscriber, this)
}
