// Stand-in for Firebase Instance ID (com.google.firebase.iid): a token made once per process from a random UUID; no network; not the real library.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    val token: String = UUID.randomUUID().toString()

    companion object {
        private val single = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = single
    }
}
