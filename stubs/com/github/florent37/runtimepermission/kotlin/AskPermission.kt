// Stand-in for com.github.florent37:runtime-permission-kotlin (not served by any registry here).
// See README, "Stand-ins".
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runs accepted at once when every permission is granted; else asks Android for them and, on the
 * answer, runs accepted or the block given to onDeclined.
 */
fun Fragment.askPermission(vararg permissions: String, accepted: () -> Unit): KotlinRuntimePermission {
    val request = KotlinRuntimePermission()
    if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
        accepted()
        return request
    }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = requireActivity().activityResultRegistry.register(
        "askPermission${KotlinRuntimePermission.requests++}",
        ActivityResultContracts.RequestMultiplePermissions()
    ) { answers ->
        launcher?.unregister()
        if (answers.isNotEmpty() && answers.values.all { it }) accepted() else request.declined?.invoke()
    }
    launcher.launch(arrayOf(*permissions))
    return request
}

class KotlinRuntimePermission internal constructor() {
    internal var declined: (() -> Unit)? = null

    fun onDeclined(block: () -> Unit): KotlinRuntimePermission {
        declined = block
        return this
    }

    internal companion object {
        var requests = 0
    }
}
