/*
 * Shows areas in a RecyclerView, one row each with the area's name, an optional towns line and an
 * active checkbox. setNewAreas swaps in a whole new list and redraws every row. Ticking a box
 * writes the new state into that Area object and passes it to onAreaSelected, so saving the change
 * is up to the caller.
 */
package com.quatezo.vcsnews.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.tools.extensions.hide
import com.quatezo.vcsnews.tools.extensions.show

class AreaAdapter : RecyclerView.Adapter<GenericHolder>() {

    var onAreaSelected: ((Area) -> Unit)? = null

    private var areas: List<Area> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.area_item, parent, false)
        return GenericHolder(view)
    }

    override fun onBindViewHolder(holder: GenericHolder, position: Int) {

        val area = areas[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.textViewArea).apply {
                text = area.name
            }

            // A reused row could still show another area's towns, so a null towns value hides the
            // view and a non-null one sets the text and shows it.
            area.towns?.let {
                findViewById<TextView>(R.id.textViewTowns).apply {
                    text = it
                    show()
                }
            } ?: findViewById<TextView>(R.id.textViewTowns).hide()

            findViewById<CheckBox>(R.id.checkBoxActive).apply {
                isChecked = area.active
            }

            findViewById<CheckBox>(R.id.checkBoxActive).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
                    // The Area in the list is changed directly, so the adapter's own data already
                    // matches the checkbox.
                    area.active = checked
                    onAreaSelected?.invoke(area)
                }
            })
        }
    }

    /**
     * Clearing the listener means that when this row is bound again, setting isChecked cannot
     * report a change for the area it showed before.
     */
    override fun onViewRecycled(holder: GenericHolder) {
        super.onViewRecycled(holder)

        holder.itemView.apply {
            findViewById<CheckBox>(R.id.checkBoxActive).setOnCheckedChangeListener(null)
        }
    }

    override fun getItemCount(): Int = areas.size

    fun setNewAreas(newAreas: List<Area>) {
        areas = newAreas
        notifyDataSetChanged()
    }
}
