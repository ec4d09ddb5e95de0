/*
 * Shows the active areas as tabbed pages in a ViewPager and TabLayout, driven by the view model's
 * live area list. On the first list it builds a PagerAdapter over the child fragment manager and
 * links the tabs to the pager. Each later list goes into that same adapter. A recreated view
 * starts with a null pager adapter, so it gets a new one.
 */
package com.quatezo.vcsnews.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.calendar.areas.PagerAdapter

class CalendarFragment : Fragment() {

    /**
     * The view model is created lazily on first use and scoped to this fragment, so it outlives
     * view recreation.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(CalendarViewModel::class.java) }

    private lateinit var areasAdapter: PagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with the view's lifecycle stops updates once the view is destroyed, so
        // requireView() here always has a view.
        viewModel.areasLiveData.observe(viewLifecycleOwner, Observer { areas ->

            requireView().findViewById<ViewPager>(R.id.viewPager).apply {

                // first emission creates the pager adapter, later ones only refresh it
                if (adapter == null) {

                    // The pages are this fragment's children, so they go with its view.
                    areasAdapter = PagerAdapter(childFragmentManager, areas)

                    requireView().findViewById<ViewPager>(R.id.viewPager).adapter = areasAdapter
                    // Passing true lets the tabs rebuild whenever the adapter's data changes.
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                        requireView().findViewById(R.id.viewPager),
                        true
                    )
                } else {

                    areasAdapter.areas = areas
                    areasAdapter.notifyDataSetChanged()
                }
            }
        })
    }
}
