// Stand-in for com.zhihu:matisse (not served by any registry here): instead of Matisse's own
// gallery it asks Android's picker for the images. See README, "Stand-ins".
package com.zhihu.matisse

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.impl.GlideEngine

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = values().toSet()
    }
}

class Matisse private constructor(private val fragment: Fragment) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(fragment, mimeTypes)

    companion object {
        @JvmStatic
        fun from(fragment: Fragment) = Matisse(fragment)

        /** The chosen images of a picker's answer. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            val clip = data?.clipData ?: return listOfNotNull(data?.data)
            return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        }
    }
}

class SelectionCreator internal constructor(private val fragment: Fragment, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    // Options of Matisse's own gallery, which Android's picker doesn't have.
    fun countable(countable: Boolean) = this

    fun imageEngine(engine: GlideEngine) = this

    fun restrictOrientation(orientation: Int) = this

    /** Asks Android's picker for the images; the answer comes to the fragment's onActivityResult. */
    fun forResult(requestCode: Int) {
        // Android 13's photo picker takes the limit; older pickers take "several".
        val intent = if (Build.VERSION.SDK_INT >= 33) Intent(MediaStore.ACTION_PICK_IMAGES).apply {
            if (maxSelectable > 1) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelectable)
        } else Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeType }.toTypedArray())
        fragment.startActivityForResult(intent, requestCode)
    }
}
