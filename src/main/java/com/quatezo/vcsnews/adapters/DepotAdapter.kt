/*
 * Binds a list of depots to RecyclerView rows and passes taps outward through two optional
 * callbacks, one for the whole row and one for its directions button. setDepots swaps the whole
 * list and redraws every row. The listeners can be set before or after the list, because each
 * click reads the callback field only when the tap happens.
 */
package com.quatezo.vcsnews.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.DepotItem

/**
 * A row per depot: name, address, opening hours and a directions button. A tap on the row hands
 * on the depot's id, the button the depot.
 */
class DepotAdapter : RecyclerView.Adapter<GenericHolder>() {

    /**
     * setDepots replaces this list as a whole and never edits it in place; getItemCount and
     * onBindViewHolder both read it.
     */
    private var depots: List<DepotItem> = emptyList()
    /**
     * Stays null until setOnDepotItemClick runs; a tap before then does nothing because of the
     * safe call.
     */
    private var onDepotItemClick: ((Long) -> Unit)? = null
    private var onDirectionsClick: ((DepotItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.depot_item, parent, false)
        return GenericHolder(view)
    }

    override fun onBindViewHolder(holder: GenericHolder, position: Int) {
        val depot = depots[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.textViewName).text = depot.name
            findViewById<TextView>(R.id.textViewAddress).text = depot.address
            findViewById<TextView>(R.id.textViewOpeningHours).text = depot.openingHours
            findViewById<Button>(R.id.buttonDirections).setOnClickListener { onDirectionsClick?.invoke(depot) }
            // Both listeners are set again at every bind, so a recycled row hands on the depot it
            // shows now, not the one it was first bound to.
            setOnClickListener { onDepotItemClick?.invoke(depot.id) }
        }
    }

    override fun getItemCount(): Int = depots.size

    fun setDepots(newDepots: List<DepotItem>) {
        depots = newDepots
        // Redraws every row with no item animations, since nothing tells which entries changed.
        notifyDataSetChanged()
    }

    fun setOnDepotItemClick(listener: (Long) -> Unit) {
        onDepotItemClick = listener
    }

    fun setOnDirectionsClick(listener: (DepotItem) -> Unit) {
        onDirectionsClick = listener
    }
}
