/*
 * Shows a list of collections, with each row coloured by its type: the row background comes from
 * getBackgroundColorRes and every text uses getTextColor. Three fixed patterns split each
 * collection's date-time into day name, date and hour. setRetires replaces the list and redraws
 * all rows.
 */
package com.quatezo.vcsnews.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.RetireContainer
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * A row per collection: its day, date and hour and its type's text, on the type's colour.
 */
class RetireContainerAdapter : RecyclerView.Adapter<GenericHolder>() {

    // The app speaks Italian, day names too.
    private val dayFormatter = DateTimeFormatter.ofPattern("EEEE", Locale.ITALIAN)
    /**
     * Two-digit day and month before a four-digit year, so the fifth day of the third month reads
     * "05/03/" and then the year.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    /**
     * A 24-hour clock with leading zeros: half past six reads 06:30 in the morning and 18:30 in
     * the evening.
     */
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    private var retires: List<RetireContainer> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.retire_item, parent, false)
        return GenericHolder(view)
    }

    override fun onBindViewHolder(holder: GenericHolder, position: Int) {
        val retire = retires[position]

        holder.itemView.apply {
            // getBackgroundColorRes gives a colour resource, which getColor resolves against the
            // row's context. getTextColor is passed straight to setTextColor as a colour int.
            setBackgroundColor(ContextCompat.getColor(context, retire.getBackgroundColorRes()))
            findViewById<TextView>(R.id.textViewDay).apply {
                text = retire.dateTime.format(dayFormatter)
                setTextColor(retire.getTextColor())
            }
            findViewById<TextView>(R.id.textViewDate).apply {
                text = retire.dateTime.format(dateFormatter)
                setTextColor(retire.getTextColor())
            }
            findViewById<TextView>(R.id.textViewTime).apply {
                text = retire.dateTime.format(timeFormatter)
                setTextColor(retire.getTextColor())
            }
            findViewById<TextView>(R.id.textViewType).apply {
                // setText with a resource id looks descRes up as a string resource in the current
                // locale.
                setText(retire.descRes)
                setTextColor(retire.getTextColor())
            }
        }
    }

    override fun getItemCount(): Int = retires.size

    fun setRetires(newRetires: List<RetireContainer>) {
        retires = newRetires
        notifyDataSetChanged()
    }
}
