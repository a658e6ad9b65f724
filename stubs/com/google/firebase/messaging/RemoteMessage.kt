// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a message carrying only its data payload; not the real library.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
