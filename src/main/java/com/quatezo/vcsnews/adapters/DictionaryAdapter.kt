package com.quatezo.vcsnews.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.DictionaryItem

/**
 * A row per waste item: its name and its description, or its tag's standard text where it has
 * none. The update listeners run once a new list is in place.
 */
class DictionaryAdapter : RecyclerView.Adapter<GenericHolder>() {

    private var dictionary: List<DictionaryItem> = emptyList()
    private val updateListeners = mutableListOf<() -> Unit>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dictionary_item, parent, false)
        return GenericHolder(view)
    }

    override fun onBindViewHolder(holder: GenericHolder, position: Int) {
        val item = dictionary[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.textViewName).text = item.name
            // Only a null description falls back to the standard text; an empty one is shown
            // empty.
            findViewById<TextView>(R.id.textViewDescription).text =
                item.description ?: DictionaryItem.getStandardDescription(context, item)
        }
    }

    override fun getItemCount(): Int = dictionary.size

    fun setNewDictionary(newDictionary: List<DictionaryItem>) {
        dictionary = newDictionary
        notifyDataSetChanged()
        // The listeners run after notifyDataSetChanged, so they see the new item count. Each runs
        // once per new list, in the order it was added.
        updateListeners.forEach { it() }
    }

    fun addUpdateListener(listener: () -> Unit) {
        // A listener added twice runs twice on each update.
        updateListeners += listener
    }
}
