package com.brarato.tools

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric

/**
 * What Android does at a process start and Robolectric leaves out: the manifest's content
 * providers are created (AppProvider among them, which the app's caches read).
 */
object Host {
    fun start() {
        val app: Application = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { it: android.content.pm.ProviderInfo ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
}
