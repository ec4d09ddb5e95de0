/*
 * Exercises the dictionary section. Four stored items must show sorted by name and be filtered by
 * the search bar text and by a speech result fed back to the activity. One item has a description,
 * and one has tag 99, which none of the named constants match. The tall screen qualifier keeps all
 * four rows laid out at once, since rows() reads only the RecyclerView's attached children. setUp
 * waits for the four rows, so every test starts from the full list.
 */
package com.quatezo.vcsnews.dictionary

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.mancj.materialsearchbar.MaterialSearchBar
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.DictionaryItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class DictionaryFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.start()
        ObjectBox.dictionaryBox.put(listOf(
            DictionaryItem("1", "Pila", null, DictionaryItem.TAG_CDR),
            DictionaryItem("2", "Plastica dura", "Nel secco", DictionaryItem.TAG_WASTE),
            DictionaryItem("3", "Giornale", null, 99),
            DictionaryItem("4", "Bottiglia di plastica", null, DictionaryItem.TAG_ORGANIC)
        ))
        activity = Host.openSection(R.id.navigation_dictionary)
        Host.waitFor { rows().size == 4 }
    }

    @After
    fun tearDown() = Host.stop()

    private fun searchBar() = activity.findViewById<MaterialSearchBar>(R.id.searchBar)

    /** Name and description of each row on the screen. */
    private fun rows(): List<Pair<String, String>> {
        // Null while the fragment's layout is not yet there. That reads as no rows and keeps
        // waitFor polling.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewDictionary) ?: return emptyList()
        return list.children.map {
            it.findViewById<TextView>(R.id.textViewName).text.toString() to it.findViewById<TextView>(R.id.textViewDescription).text.toString()
        }.toList()
    }

    @Test
    fun theSearchTextFiltersTheSortedListAndBlankShowsAll() {
        // Surrounding spaces and letter case are expected not to matter: the term matches both
        // plastica items, including the capitalised Plastica dura.
        searchBar().text = " plastica "
        Host.waitFor { rows().size == 2 }
        assertEquals(listOf("Bottiglia di plastica", "Plastica dura"), rows().map { it.first })

        searchBar().text = ""
        Host.waitFor { rows().size == 4 }
        // A blank query brings back all four items, again in name order.
        assertEquals(listOf("Bottiglia di plastica", "Giornale", "Pila", "Plastica dura"), rows().map { it.first })
    }

    @Test
    fun anItemWithoutDescriptionShowsItsTagsStandardText() {
        // Rows without a description show their tag's standard text. Tag 99 is expected to fall
        // back to Altro, while the item with a description shows it unchanged.
        assertEquals(listOf(
            "Bottiglia di plastica" to "Conferire nell'umido",
            "Giornale" to "Altro",
            "Pila" to "Portare al centro di raccolta",
            "Plastica dura" to "Nel secco"
        ), rows())
    }

    @Test
    fun aSpeechResultFillsTheBarAndFilters() {
        // The speech button is the search bar's only ImageButton child. Clicking it must start the
        // recognizer for a result.
        searchBar().children.filterIsInstance<ImageButton>().single().performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)

        // Feeding RESULT_OK with one recognized string back through the shadow delivers it as if
        // the recognizer had answered.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("pila")))
        Host.waitFor { rows().size == 1 }
        // The bar shows the spoken text as returned, in lower case, while the row keeps its stored
        // capitalisation.
        assertEquals("pila", searchBar().text)
        assertEquals("Pila", rows().single().first)
    }
}
