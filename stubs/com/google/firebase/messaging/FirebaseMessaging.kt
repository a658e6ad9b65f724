// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): remembers subscribed topics; no network; not the real library.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    private val subscribed = LinkedHashSet<String>()

    /** Topics subscribed so far in this process. */
    val topics: Set<String> get() = subscribed

    fun subscribeToTopic(topic: String) {
        subscribed.add(topic)
    }

    companion object {
        private val single = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = single
    }
}
