package com.brarato.base.context

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Holds the application context. Declared in the manifest, so Android creates it before
 * Application.onCreate and everything that reads AppProvider.context at class-init finds it set.
 */
class AppProvider : ContentProvider() {

    companion object {
        lateinit var context: Application
    }

    override fun onCreate(): Boolean {
        AppProvider.context = getContext()!!.applicationContext as Application
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
