// Stand-in for Crashlytics (com.crashlytics.android): a kit to pass to Fabric.with; reports nothing; not the real library.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
