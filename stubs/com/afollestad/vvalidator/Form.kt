// Stand-in for com.afollestad:vvalidator (not served by any registry here): the form DSL that
// ContactsFragment calls, validating for real. See README, "Stand-ins".
package com.afollestad.vvalidator

import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment

fun Fragment.form(builder: Form.() -> Unit) = Form().apply(builder)

class Form internal constructor() {
    private val fields = mutableListOf<InputField>()

    fun input(view: EditText, builder: InputField.() -> Unit) {
        fields += InputField(view).apply(builder)
    }

    /**
     * On a click the onSubmit block runs only when every input is valid; else each failing
     * input's onErrors block runs with its errors.
     */
    fun submitWith(view: View, onSubmit: (FormResult) -> Unit) {
        view.setOnClickListener {
            val failing = fields.map { it to it.errors() }.filter { it.second.isNotEmpty() }
            if (failing.isEmpty()) onSubmit(FormResult(fields.map { FieldValue(it.view.text.toString()) }))
            else failing.forEach { (field, errors) -> field.onErrors?.invoke(field.view, errors) }
        }
    }
}

class InputField internal constructor(internal val view: EditText) {
    private val rules = mutableListOf<Pair<String, (String) -> Boolean>>()
    internal var onErrors: ((View, List<FieldError>) -> Unit)? = null

    fun isNotEmpty() {
        rules += "Cannot be empty" to { it.isNotEmpty() }
    }

    fun isEmail() {
        rules += "Must be a valid email" to { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
    }

    fun onErrors(block: (View, List<FieldError>) -> Unit) {
        onErrors = block
    }

    internal fun errors() = view.text.toString().let { text ->
        rules.filterNot { it.second(text) }.map { FieldError(view.id, it.first) }
    }
}

class FieldError(val id: Int, val description: String)

class FieldValue(private val value: String) {
    fun asString() = value
}

class FormResult(private val values: List<FieldValue>) {
    fun values() = values
}
