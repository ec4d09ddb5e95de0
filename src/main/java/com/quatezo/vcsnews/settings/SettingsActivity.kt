/*
 * Hosts the settings pages in a ViewPager with linked tabs and saves through the pager adapter
 * when the user leaves with Back.
 */
package com.quatezo.vcsnews.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quatezo.vcsnews.R

class SettingsActivity : AppCompatActivity() {

    /**
     * Lazy, so onCreate and onBackPressed share the one adapter instance.
     */
    private val pagerAdapter: PagerAdapter by lazy {
        PagerAdapter(supportFragmentManager, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    /**
     * Only the Back path calls save; finishing the activity any other way skips it.
     */
    override fun onBackPressed() {
        pagerAdapter.save()
        super.onBackPressed()
    }
}
