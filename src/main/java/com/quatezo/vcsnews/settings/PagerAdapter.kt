package com.quatezo.vcsnews.settings

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.quatezo.vcsnews.R

class PagerAdapter(fm: FragmentManager, private val context: Context) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each fragment is created once and kept, so save() reaches the same instances that getItem
     * hands out; after the activity is recreated, instantiateItem puts the restored ones here.
     */
    private var areasFragment = AreasFragment()
    private var reminderFragment = ReminderFragment()

    override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
        if (position == 0) areasFragment = it as AreasFragment else reminderFragment = it as ReminderFragment
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 is areas; every other position gives the reminder page.
        return if (position == 0) areasFragment else reminderFragment
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): String {
        return if (position == 0) {
            context.getString(R.string.areas)
        } else {
            context.getString(R.string.reminder)
        }
    }

    fun save() {
        areasFragment.save()
        reminderFragment.save()
    }
}
