// Stand-in for com.mancj:MaterialSearchBar (not served by any registry here): a text field with a
// speech button. See README, "Stand-ins".
package com.mancj.materialsearchbar

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * Lays out a single-line EditText and a speech ImageButton side by side and passes their events to
 * one listener: focus changes as search state, any editor action as a confirmation, and button
 * clicks as BUTTON_SPEECH.
 */
class MaterialSearchBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnSearchActionListener {
        fun onSearchStateChanged(enabled: Boolean)
        fun onSearchConfirmed(text: CharSequence?)
        fun onButtonClicked(buttonCode: Int)
    }

    private val input = EditText(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        hint = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint)).run {
            getText(0).also { recycle() }
        }
    }
    private val speechButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_btn_speak_now)
        contentDescription = context.getString(android.R.string.search_go)
    }
    private var listener: OnSearchActionListener? = null

    var text: String
        get() = input.text.toString()
        set(value) = input.setText(value)

    init {
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(speechButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        speechButton.setOnClickListener { listener?.onButtonClicked(BUTTON_SPEECH) }
        input.setOnFocusChangeListener { _, hasFocus -> listener?.onSearchStateChanged(hasFocus) }
        input.setOnEditorActionListener { _, _, _ ->
            listener?.onSearchConfirmed(input.text)
            true
        }
    }

    fun setOnSearchActionListener(listener: OnSearchActionListener) {
        this.listener = listener
    }

    fun addTextChangeListener(watcher: TextWatcher) = input.addTextChangedListener(watcher)

    fun enableSearch() {
        input.requestFocus()
    }

    fun disableSearch() {
        input.clearFocus()
    }

    companion object {
        const val BUTTON_SPEECH = 1
    }
}
