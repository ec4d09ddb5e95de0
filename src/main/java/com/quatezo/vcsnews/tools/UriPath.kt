package com.quatezo.vcsnews.tools

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The file path of a picked Uri: a file Uri's own path, else a copy of its content in the cache
 * folder; null when it can't be read.
 */
fun Uri.getPath(context: Context): String? {
    if (scheme == "file") return path
    return try {
        // The name comes from the Uri's hash, so picking the same Uri again overwrites the same
        // file.
        val copy = File(context.cacheDir, "picked-${toString().hashCode().toUInt()}")
        // A null stream throws here and, like any read error, gives null.
        context.contentResolver.openInputStream(this)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        copy.absolutePath
    } catch (e: Exception) {
        null
    }
}
