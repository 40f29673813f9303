/*
 * Base class tying components to the app event bus: onStart registers, onStop unregisters, and the
 * post helpers publish plain or sticky events, all skipped when no app or bus exists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.App

abstract class Component {
    open fun onStart() {
        App.get()?.eventBus?.register(this)
    }

    open fun onStop() {
        App.get()?.eventBus?.unregister(this)
    }

    protected fun post(event: Any) {
        App.get()?.eventBus?.post(event)
    }

    protected fun postSticky(event: Any) {
        App.get()?.eventBus?.postSticky(event)
    }
}
