// Stand-in for Firebase Performance (com.google.firebase.perf.metrics): the @AddTrace marker, with no effect; not the real library.
package com.google.firebase.perf.metrics

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AddTrace(val name: String, val enabled: Boolean = true)
