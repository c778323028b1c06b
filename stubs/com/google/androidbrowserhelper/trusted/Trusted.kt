/*
 * Stand-ins for the Trusted Web Activity library's LauncherActivity and DelegationService, which
 * are not served here; on a device the site opens in the browser that hosts them. Here the launcher
 * opens the launch URL, the intent's data or else its DEFAULT_URL meta-data, with ACTION_VIEW, and
 * the delegation service is a plain Service.
 */
package com.google.androidbrowserhelper.trusted

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder

open class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLaunchingUrl()?.let { startActivity(Intent(Intent.ACTION_VIEW, it)) }
        finish()
    }

    protected open fun getLaunchingUrl(): Uri? = intent.data
        ?: packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData
            ?.getString("android.support.customtabs.trusted.DEFAULT_URL")?.let { Uri.parse(it) }
}

open class DelegationService : Service() {
    /**
     * Binding returns null in this stub, whereas the library's DelegationService returns a binder
     * for the browser to call.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
