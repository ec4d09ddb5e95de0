/*
 * Supplies one AreaFragment page per entry in areas, titled with the area's name. Only the current
 * page is resumed.
 */
package com.quatezo.vcsnews.calendar.areas

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quatezo.vcsnews.data.Area

class PagerAdapter(fm: FragmentManager, var areas: List<Area>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * The page receives only the firebaseId and loads the area itself through its view model.
     */
    override fun getItem(position: Int): AreaFragment = AreaFragment.newInstance(areas[position].firebaseId)

    override fun getCount(): Int = areas.size

    override fun getPageTitle(position: Int): String? = areas[position].name

    // Forces the pages to be recreated on notifyDataSetChanged
    override fun getItemPosition(obj: Any) = POSITION_NONE
}
