/*
 * Checks and requests Android runtime permissions. Below API 23 (M), every permission counts as
 * granted and request does nothing, because those versions grant permissions at install time. From
 * M on, hasPermissions stops at the first permission that is not granted.
 */
package br.com.dorvaza.money.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

class PermissionUtil {

    companion object {

        /**
         * Passed to requestPermissions so that callers can match the answer in
         * onRequestPermissionsResult.
         */
        val REQUEST_CODE_PERMS = 199

        /**
         * An empty perms list returns true.
         */
        fun hasPermissions(context: Context, vararg perms: String): Boolean {
            for (perm in perms) {
                if (!hasPermission(context, perm)) {
                    return false
                }
            }
            return true
        }

        @TargetApi(Build.VERSION_CODES.M)
        private fun hasPermission(context: Context, perm: String): Boolean {
            return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm)
        }

        @TargetApi(Build.VERSION_CODES.M)
        fun request(activity: Activity, vararg permissions: String) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        PermissionUtil.REQUEST_CODE_PERMS)
            }
        }
    }
}
