// STAND-IN: the device's MediaStore, which Robolectric does not have. Files the app inserts into
// it (Downloads, Pictures) are kept in one folder of the app's cache; each row is a file, opened,
// updated and deleted through its content uri. It is not Android's provider: it keeps no columns
// and answers no queries.
package com.quarario.stub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric

class MediaStoreStandIn : ContentProvider() {
    private val files = mutableMapOf<Long, File>()

    /** The uri of every row inserted so far, oldest first. */
    val insertedUris = mutableListOf<Uri>()

    override fun onCreate(): Boolean = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = files.size + 1L
        val directory = File(context!!.cacheDir, "media-store-stand-in").apply { mkdirs() }
        files[id] = File(directory, "$id-" + values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).orEmpty())
        return ContentUris.withAppendedId(uri, id).also { insertedUris += it }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = files[ContentUris.parseId(uri)] ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        if (files.containsKey(ContentUris.parseId(uri))) 1 else 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (files[ContentUris.parseId(uri)]?.delete() == true) 1 else 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    companion object {
        /** Registers a new, empty stand-in as the test's MediaStore. */
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
