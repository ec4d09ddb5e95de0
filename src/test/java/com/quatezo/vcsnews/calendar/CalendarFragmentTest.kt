/*
 * Robolectric tests of the calendar section. Items and areas go straight into ObjectBox, the app
 * starts past its first run, and the rows of the shown page are read back as date and type text.
 * The first test checks one tab per active area, rows merged in date order over the days from
 * tomorrow to today plus 30, and that leaving the section drops the pages. The second test checks
 * frequency, start dates and whether today's hour has passed. The expected texts are the app's
 * Italian type names.
 */
package com.quatezo.vcsnews.calendar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.calendar.areas.AreaFragment
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.CalendarItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireItem
import com.quatezo.vcsnews.main.MainActivity
import com.quatezo.vcsnews.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The very tall screen lets the RecyclerView lay out every row at once, so its child count can
 * reach the item count that shownRows waits for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class CalendarFragmentTest {

    private val today = LocalDate.now()

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop()

    /**
     * By default an item is collected at 6 o'clock every week (frequency 1) with no start date.
     */
    private fun retire(id: String, type: RetireItem.Type, time: Int = 6, freq: Int = 1, start: LocalDate? = null) =
        ObjectBox.retireItemBox.put(RetireItem(id, freq, start, time, type))

    /**
     * Each pair becomes a calendar item keyed only by that date's weekday, so it repeats weekly.
     * Gamma, built without active = true, is expected to get no tab.
     */
    private fun area(id: String, name: String, vararg items: Pair<LocalDate, String>) = Area(id, name, active = true).apply {
        items.forEach { (day, retire) -> calendarItems.add(CalendarItem(id, day.dayOfWeek, retire)) }
    }

    /**
     * Clearing firstRun keeps MainActivity from opening the settings on top of the calendar.
     */
    private fun start(): MainActivity {
        Settings.firstRun = false
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The rows of the page that is shown: date and type text each. */
    private fun shownRows(activity: MainActivity = start()): List<Pair<String, String>> {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        fun list() = pager.findViewById<RecyclerView>(R.id.recyclerViewRetires)
        // Waits until the adapter has rows and each one is laid out as a child. A page with no
        // rows would make this time out.
        Host.waitFor { list()?.adapter?.itemCount ?: 0 > 0 && list().childCount == list().adapter!!.itemCount }
        // The children are read in layout order, which is the order the rows are shown on screen.
        return (0 until list().childCount).map { list().getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.textViewDate).text.toString() to it.findViewById<TextView>(R.id.textViewType).text.toString()
        }
    }

    private fun date(day: LocalDate) = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Test
    fun aTabPerActiveAreaEachListingItsCollectionsInDateOrder() {
        retire("paper", RetireItem.Type.PAPER)
        retire("organic", RetireItem.Type.ORGANIC)
        ObjectBox.areaBox.put(listOf(
            area("a", "Alpha", today.plusDays(5) to "paper", today.plusDays(2) to "organic"),
            area("b", "Beta", today.plusDays(3) to "paper"),
            Area("c", "Gamma")
        ))

        val activity = start()
        val rows = shownRows(activity)

        assertEquals(listOf("Alpha", "Beta"), activity.findViewById<TabLayout>(R.id.tabLayout).let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        })
        // Every day from tomorrow to today plus 30 whose weekday matches an item. Paper on the
        // weekday of today plus 5 gives rows at +5, +12, +19 and +26; organic on the weekday of
        // today plus 2 gives rows at +2, +9, +16, +23 and +30.
        val expected = (1L..30L).map { today.plusDays(it) }.flatMap { day ->
            listOfNotNull(
                if (day.dayOfWeek == today.plusDays(5).dayOfWeek) date(day) to "Carta" else null,
                if (day.dayOfWeek == today.plusDays(2).dayOfWeek) date(day) to "Umido" else null
            )
        }
        // List equality checks the order as well as the contents, so the two areas' rows must be
        // merged by date.
        assertEquals(expected, rows)

        // Leaving the calendar takes its pages along.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_dictionary
        // replace commits asynchronously, so the test waits until the calendar fragment is gone.
        Host.waitFor { activity.supportFragmentManager.fragments.none { it is CalendarFragment } }
        // After the calendar leaves, none of its pages may remain in the activity's fragment
        // manager.
        assertEquals(emptyList<AreaFragment>(), activity.supportFragmentManager.fragments.filterIsInstance<AreaFragment>())
    }

    @Test
    fun theCalendarKeepsToFrequencyStartDateAndTheHourOfToday() {
        retire("weekly", RetireItem.Type.PAPER)
        // Every second week from 11 days ago: -11, +3, +17, +31. Only +3 and +17 fall in the
        // window; +10 and +24 are off weeks.
        retire("biweekly", RetireItem.Type.GLASS, freq = 2, start = today.minusDays(11))
        // Its weekday is that of today plus 4, but it starts at today plus 11, so +4 is skipped
        // and rows come at +11, +18 and +25.
        retire("later", RetireItem.Type.PLASTIC, start = today.plusDays(11))
        // Today's 23 o'clock collection is shown only while the current hour is below 23, then
        // weekly from +7.
        retire("tonight", RetireItem.Type.WASTE, time = 23)
        // Hour 0 has always passed by the time the test runs, so the first row is at +7.
        retire("dawn", RetireItem.Type.ORGANIC, time = 0)
        // Every second week from a week ago at 23: -7, +7, +21. Today falls in an off week, so
        // there is no row today even before 23.
        retire("offWeek", RetireItem.Type.MULTI, time = 23, freq = 2, start = today.minusWeeks(1))
        ObjectBox.areaBox.put(area("a", "Alpha",
            today.plusDays(1) to "weekly", today.plusDays(3) to "biweekly", today.plusDays(4) to "later",
            today to "tonight", today to "dawn", today to "offWeek"))

        val rows = shownRows()

        // Whether today's 23 o'clock collection is still ahead decides whether the list starts
        // with today's row.
        val tonight = if (LocalDateTime.now().hour < 23) listOf(date(today) to "Secco indifferenziato") else emptyList()
        assertEquals(tonight + listOf(
            date(today.plusDays(1)) to "Carta",
            date(today.plusDays(3)) to "Vetro e lattine",
            date(today.plusDays(7)) to "Secco indifferenziato",
            date(today.plusDays(7)) to "Umido",
            date(today.plusDays(7)) to "Multimateriale",
            date(today.plusDays(8)) to "Carta",
            date(today.plusDays(11)) to "Plastica",
            date(today.plusDays(14)) to "Secco indifferenziato",
            date(today.plusDays(14)) to "Umido",
            date(today.plusDays(15)) to "Carta",
            date(today.plusDays(17)) to "Vetro e lattine",
            date(today.plusDays(18)) to "Plastica",
            date(today.plusDays(21)) to "Secco indifferenziato",
            date(today.plusDays(21)) to "Umido",
            date(today.plusDays(21)) to "Multimateriale",
            date(today.plusDays(22)) to "Carta",
            date(today.plusDays(25)) to "Plastica",
            date(today.plusDays(28)) to "Secco indifferenziato",
            date(today.plusDays(28)) to "Umido",
            date(today.plusDays(29)) to "Carta"
        ), rows)
    }
}
