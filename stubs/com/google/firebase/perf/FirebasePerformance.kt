// Stand-in for Firebase Performance (com.google.firebase.perf): hands out traces that record nothing; not the real library.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(name: String): Trace = Trace()

    companion object {
        private val single = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = single

        /** A new trace, already started. */
        @JvmStatic
        fun startTrace(name: String): Trace = Trace().apply { start() }
    }
}
