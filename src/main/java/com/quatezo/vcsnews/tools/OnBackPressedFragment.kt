package com.quatezo.vcsnews.tools

/**
 * A fragment that sees the back press before its activity: false means that the fragment handled
 * it, true that the activity goes on with it.
 */
interface OnBackPressedFragment {
    /**
     * Called only on the fragment shown in MainActivity's container.
     */
    fun onBackPressed(): Boolean
}
