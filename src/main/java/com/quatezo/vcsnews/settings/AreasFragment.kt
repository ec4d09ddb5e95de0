/*
 * Lists the stored areas sorted by name, lets the user toggle each one, and keeps a messaging
 * topic subscription in step with every toggle. The live query feeds the adapter, and
 * selectedAreasId holds the toggled choices across query emissions. save() stops observing and
 * writes the last emitted list, with its edited active flags, back to the box.
 */
package com.quatezo.vcsnews.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.FirebaseMessaging
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.adapters.AreaAdapter
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.tools.extensions.unaccent

import io.objectbox.android.ObjectBoxLiveData

class AreasFragment : Fragment() {

    private val areasLiveData: ObjectBoxLiveData<Area> by lazy {
        ObjectBoxLiveData(ObjectBox.areaBox.query().order(Area_.name).build())
    }
    /**
     * Null until the first query result arrives, which marks the first load.
     */
    private var selectedAreasId: MutableList<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_areas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerviewAreas).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewAreas).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewAreas).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val recyclerviewArea = requireView().findViewById<RecyclerView>(R.id.recyclerviewAreas)
        val adapter = AreaAdapter()

        areasLiveData.observe(this, Observer {
            if (selectedAreasId == null) {
                // The first load takes the selection from the stored active flags.
                selectedAreasId = it.filter { area -> area.active }.map { area -> area.firebaseId }.toMutableList()
            } else {
                // Later emissions overwrite the stored flags with the in-memory selection, so
                // unsaved toggles are kept.
                it.forEach { area -> area.active = selectedAreasId!!.contains(area.firebaseId) }
            }

            adapter.setNewAreas(it)
        })

        // The topic is built from the area name. For example, "Val d'Or" becomes "area_val_d_or".
        adapter.onAreaSelected = { area ->
            // Messaging topic name derived from the area name
            val topic = "area_${area.name.replace(" ", "_").replace("'", "_")}".toLowerCase().unaccent()

            if (area.active) {
                // The !! assumes the observer has already run at least once.
                selectedAreasId!!.add(area.firebaseId)
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            } else {
                selectedAreasId!!.remove(area.firebaseId)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            }
        }

        recyclerviewArea.adapter = adapter
    }

    fun save() {
        // Observing stops first, so the write does not feed a new emission back into the adapter.
        areasLiveData.removeObservers(this)
        ObjectBox.areaBox.put(areasLiveData.value)
    }
}
