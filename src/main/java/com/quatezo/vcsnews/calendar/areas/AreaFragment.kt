/*
 * Builds and shows the calendar of one area's retires, from today through the next 30 days, in a
 * RecyclerView. newInstance stores the area id in the fragment's arguments, and onCreate reads it
 * back to get an AreaViewModel for that id. onViewCreated observes the view model's live query,
 * and each result it delivers starts createCalendar. That work runs on a background dispatcher,
 * looks up each RetireItem in ObjectBox, and then switches to the main thread to hand the list to
 * the adapter. Every coroutine belongs to the fragment's MainScope, and its children are cancelled
 * when the view is destroyed.
 */
package com.quatezo.vcsnews.calendar.areas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.adapters.RetireContainerAdapter
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireContainer
import com.quatezo.vcsnews.data.RetireItem
import com.quatezo.vcsnews.data.RetireItem_
import io.objectbox.query.QueryBuilder.StringOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

class AreaFragment : Fragment(), CoroutineScope by MainScope() {
    companion object {
        /**
         * Key under which newInstance stores the area id and onCreate reads it back.
         */
        private const val FIREBASE_AREA_ID = "area_id"

        /**
         * The system recreates fragments through the no-argument constructor, so the id goes in
         * the arguments Bundle, which is kept across recreation.
         */
        fun newInstance(firebaseAreaId: String): AreaFragment {
            val fragment = AreaFragment()
            val args = Bundle()
            args.putString(FIREBASE_AREA_ID, firebaseAreaId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: AreaViewModel

    /**
     * The current view's adapter, built on its first use, which happens in createCalendar after
     * the view exists; reading it with no view throws.
     */
    private val retiresAdapter: RetireContainerAdapter get() =
        view!!.findViewById<RecyclerView>(R.id.recyclerViewRetires).adapter as? RetireContainerAdapter ?: run {
        view!!.findViewById<RecyclerView>(R.id.recyclerViewRetires).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewRetires).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        RetireContainerAdapter().also {
            view!!.findViewById<RecyclerView>(R.id.recyclerViewRetires).adapter = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both !! throw if the fragment was created without newInstance.
        val areaId: String = arguments!!.getString(FIREBASE_AREA_ID)!!

        // A provider scoped to this fragment returns the same AreaViewModel across configuration
        // changes, so the factory builds one only the first time.
        viewModel = ViewModelProvider(this, AreaViewModel.Factory(areaId)).get(AreaViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so observing stops with the view; first() throws if no Area
        // has this id.
        viewModel.areaLiveData.observe(viewLifecycleOwner, Observer {
            createCalendar(it.first())
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A calendar still being made for this view has nowhere to go: its work stops with the view.
        coroutineContext.cancelChildren()
    }

    /**
     * Result is today's remaining items followed by those of the next 30 days, ordered by day and
     * then by calendarItems order. For example, an item on Mondays at hour 8, seen on a Monday at
     * 10:00, is skipped today and appears on the day 7 days ahead if it is due then.
     */
    private fun createCalendar(area: Area) {
        launch(Dispatchers.Default) {
            val retireItemBox = ObjectBox.retireItemBox
            val monthRetires = mutableListOf<RetireContainer>()

            // Collects the retires of the given day; for today only those still to come
            fun addRetires(calendarDate: LocalDate, isToday: Boolean = false) {
                area.calendarItems
                        .filter { it.dayOfWeek == calendarDate.dayOfWeek }
                        .forEach {
                            // findUnique returns null when nothing matches, and the !! then
                            // throws.
                            val retireItem: RetireItem = retireItemBox.query()
                                    .equal(RetireItem_.firebaseId, it.retireItemId, StringOrder.CASE_SENSITIVE)
                                    .build().findUnique()!!

                            // time is taken as the hour, with the minute fixed at 0, so 7 gives
                            // 07:00.
                            val ldt = calendarDate.atTime(retireItem.time, 0)

                            // Today keeps only times still ahead of now; every day keeps only the
                            // items due on it: none before the start date, then every freq weeks.
                            if ((!isToday || ldt.isAfter(LocalDateTime.now())) && retireItem.isDueOn(calendarDate)) {
                                monthRetires.add(RetireContainer(retireItem.firebaseId, ldt, retireItem.type))
                            }
                        }
            }

            // Only this call passes isToday, so only today is cut at the current time.
            addRetires(LocalDate.now(), true)
            val today = LocalDate.now()
            // Offsets 1 through 30 inclusive give, together with today, 31 days.
            for (i in 1L..30L) {
                addRetires(today.plusDays(i))
            }

            // The adapter touches views, so it must run on the main thread. Cancelling in
            // onDestroyView ends the job before retiresAdapter can be read with no view.
            withContext(Dispatchers.Main) {
                retiresAdapter.setRetires(monthRetires)
            }
        }
    }
}
