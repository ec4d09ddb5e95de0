/*
 * Shows the dictionary as a fast-scrolling list, filtered by a search bar that accepts typed text
 * or voice input. Typed text becomes the view model's query, and the list observes and displays
 * the filtered results. The speech button launches a recognizer activity, and its first result
 * becomes the search bar text.
 */
package com.quatezo.vcsnews.dictionary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mancj.materialsearchbar.MaterialSearchBar
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.adapters.DictionaryAdapter
import com.quatezo.vcsnews.tools.extensions.setOnTextChangedListener

class DictionaryFragment : Fragment() {
    companion object {
        /**
         * Request code that lets onActivityResult recognise the speech recognizer's result.
         */
        const val SPEECH_REQ_CODE = 200
    }

    private val viewModel by lazy {
        ViewModelProvider(this).get(DictionaryViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dictionary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FastScrollRecyclerView>(R.id.recyclerViewDictionary).apply {
            setHasFixedSize(true)

            val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
            setLayoutManager(layoutManager)

            val dictionaryAdapter = DictionaryAdapter()

            viewModel.dictionaryLiveData.observe(viewLifecycleOwner, Observer { dictionary ->
                dictionaryAdapter.setNewDictionary(dictionary)
                // Returns the list to the top after each non-empty result, so a new filter does
                // not leave it part-way down; an empty list has no position 0 to scroll to.
                if (dictionary.isNotEmpty()) {
                    layoutManager.scrollToPosition(0)
                }
            })

            // The adapter's own update callback also returns the list to its first row.
            dictionaryAdapter.addUpdateListener {
                view.findViewById<FastScrollRecyclerView>(R.id.recyclerViewDictionary)
                    .scrollToPosition(0)
            }
            adapter = dictionaryAdapter
        }

        // Every text change replaces the query, which makes the view model switch to a new
        // filtered query.
        view.findViewById<MaterialSearchBar>(R.id.searchBar).setOnTextChangedListener {
            viewModel.dictionaryQuery.value = it
        }

        view.findViewById<MaterialSearchBar>(R.id.searchBar).setOnSearchActionListener(object :
            MaterialSearchBar.OnSearchActionListener {
            override fun onSearchStateChanged(enabled: Boolean) {
            }

            override fun onSearchConfirmed(text: CharSequence?) {}

            override fun onButtonClicked(buttonCode: Int) {
                // Any bar button first opens search mode; only the speech button then starts
                // recognition, in free-form mode.
                view.findViewById<MaterialSearchBar>(R.id.searchBar).enableSearch()
                when (buttonCode) {
                    MaterialSearchBar.BUTTON_SPEECH -> {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        startActivityForResult(intent, SPEECH_REQ_CODE)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes are ignored here. A successful result sets the bar text
        // to the top recognition match. A cancelled result, or one without data, closes search
        // mode, and a missing result list leaves the bar untouched.
        if (requestCode == SPEECH_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) ?: return
                view?.findViewById<MaterialSearchBar>(R.id.searchBar)?.text = results[0]
            } else
                view?.findViewById<MaterialSearchBar>(R.id.searchBar)?.disableSearch()
        }
    }
}
