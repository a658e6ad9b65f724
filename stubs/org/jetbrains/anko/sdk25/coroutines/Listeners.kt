// Stand-in for Anko sdk25-coroutines (org.jetbrains.anko.sdk25.coroutines): View.onClick as a plain click listener, without coroutines; not the real library.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
