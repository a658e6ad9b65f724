// Stand-in for Firebase Performance (com.google.firebase.perf.metrics): app-start timing hooks that do nothing; not the real library.
package com.google.firebase.perf.metrics

class AppStartTrace private constructor() {
    companion object {
        @JvmStatic
        fun setLauncherActivityOnCreateTime(activity: String) {}

        @JvmStatic
        fun setLauncherActivityOnStartTime(activity: String) {}

        @JvmStatic
        fun setLauncherActivityOnResumeTime(activity: String) {}
    }
}
