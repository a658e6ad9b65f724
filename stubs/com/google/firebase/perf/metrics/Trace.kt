// Stand-in for Firebase Performance (com.google.firebase.perf.metrics): a trace whose start/stop do nothing observable; not the real library.
package com.google.firebase.perf.metrics

class Trace internal constructor() {
    fun start() {}

    fun stop() {}
}
