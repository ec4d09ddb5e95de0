/*
 * Contact screen that validates a name, an email and a message, and may attach the user's GPS
 * position and up to four picked images before handing everything to SendWorker. The form's submit
 * callback calls sendMessage. That method reads two fields: userLocation, filled by the location
 * observer, and picturesUri, filled in onActivityResult. After queuing the send it resets the
 * inputs, the checkbox and the pictures, so the next message starts empty.
 */
package com.quatezo.vcsnews.contacts

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.afollestad.vvalidator.form
import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.tools.GPSViewModel
import com.quatezo.vcsnews.tools.extensions.clear
import com.quatezo.vcsnews.tools.extensions.hide
import com.quatezo.vcsnews.tools.extensions.show
import com.quatezo.vcsnews.tools.extensions.showErrorToast
import com.quatezo.vcsnews.tools.extensions.showSuccessToast
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * Sent with the picker request and checked in onActivityResult, so that only this picker's result
 * fills the picture slots.
 */
private const val MATISSE_REQ_CODE = 1

class ContactsFragment : Fragment() {
    /**
     * Lazy so the activity is attached by the time it is first read. The ViewModel is scoped to
     * this fragment, and the factory gets the application.
     */
    private val gpsViewModel: GPSViewModel by lazy {
        val factory = GPSViewModel.Factory(activity!!.application)
        ViewModelProvider(this, factory).get(GPSViewModel::class.java)
    }
    /**
     * Null means no position is sent. It is updated by the LiveData observer and set back to null
     * when the checkbox is unchecked.
     */
    private var userLocation: Location? = null
    /**
     * Null or empty means nothing is attached. The add-pictures button chooses between picking and
     * clearing by this value.
     */
    private var picturesUri: List<Uri>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each input shows its own error toast. submitWith calls its callback only after every
        // registered input passes.
        form {
            view.findViewById<TextInputEditText>(R.id.editTextName).apply {
                input(this) {
                    isNotEmpty()

                    onErrors { _, errors ->
                        if (errors.isNotEmpty()) showErrorToast(this@ContactsFragment, R.string.insert_your_name)
                    }
                }
            }
            view.findViewById<TextInputEditText>(R.id.editTextEmail).apply {
                input(this) {
                    isEmail()

                    onErrors { _, errors ->
                        if (errors.isNotEmpty()) showErrorToast(this@ContactsFragment, R.string.insert_valid_email)
                    }
                }
            }
            view.findViewById<TextInputEditText>(R.id.editTextMessage).apply {
                input(this) {
                    isNotEmpty()

                    onErrors { _, errors ->
                        if (errors.isNotEmpty()) showErrorToast(this@ContactsFragment, R.string.insert_a_message)
                    }
                }
            }

            view.findViewById<Button>(R.id.buttonSendMessage).apply {
                // values() follows the order in which inputs were registered: 0 is name, 1 is
                // email, 2 is message. Reordering the input blocks would swap the arguments.
                submitWith(this) { result ->
                    result.values()[0].asString().let { name ->
                        sendMessage(name, result.values()[1].asString(), result.values()[2].asString())
                    }
                }
            }
        }

        view.findViewById<CheckBox>(R.id.checkBoxPosition).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) enableUserPosition()
            else {
                // Removing the observer keeps later location updates from filling userLocation
                // again after the user opted out.
                gpsViewModel.locationLiveData.removeObservers(this)
                userLocation = null
            }
        }

        view.findViewById<Button>(R.id.buttonAddPictures).setOnClickListener {
            // The same button toggles: it picks pictures when none are attached and clears them
            // otherwise.
            if (picturesUri.isNullOrEmpty()) addPictures()
            else clearPictures()
        }
    }

    private fun addPictures() {
        // The picker runs only once storage permission is granted. It allows at most four images,
        // and its result arrives in onActivityResult.
        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            Matisse.from(this@ContactsFragment)
                .choose(MimeType.ofImage())
                .maxSelectable(4)
                .countable(true)
                .imageEngine(GlideEngine())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(MATISSE_REQ_CODE)
        }.onDeclined {
            showErrorToast(this, R.string.permission_denied)
        }
    }

    /**
     * Each child's pending Glide load is cancelled before it is hidden, so a late load cannot
     * repaint a cleared slot.
     */
    private fun clearPictures() {
        val glide = Glide.with(this@ContactsFragment)
        picturesUri = null
        view!!.findViewById<ConstraintLayout>(R.id.layoutPicturesContainer).children.forEach {
            glide.clear(it)
            it.hide()
        }
        view!!.findViewById<ConstraintLayout>(R.id.layoutPicturesContainer).hide()
        view!!.findViewById<Button>(R.id.buttonAddPictures).text = getString(R.string.add_pictures)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or another request code leaves the current pictures and button label
        // unchanged.
        if (requestCode == MATISSE_REQ_CODE && resultCode == RESULT_OK) {
            view!!.findViewById<Button>(R.id.buttonAddPictures).text = getString(R.string.clear_pictures)
            val glide = Glide.with(this)
            picturesUri = Matisse.obtainResult(data)
            view!!.findViewById<ConstraintLayout>(R.id.layoutPicturesContainer).run {
                show()
                // The child index picks the URI, and the index counts every child, not only
                // ImageViews. With 2 URIs and four image slots, slots 0 and 1 are loaded and
                // shown, while slots 2 and 3 are only cleared.
                children.forEachIndexed { index, view ->
                    if (view is ImageView) {
                        glide.clear(view)
                        if (index < picturesUri!!.size) picturesUri!![index].let { uri ->
                            view.show()
                            glide.load(uri)
                                .thumbnail(0.5f)
                                .centerInside()
                                .into(view)
                        }
                    }
                }
            }
        }
    }

    private fun enableUserPosition() {
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
            // Observation starts only if location is enabled. Otherwise the box is unchecked and a
            // snackbar links to the location settings.
            if (gpsViewModel.isLocationEnabled) gpsViewModel.locationLiveData.observe(this, Observer { location ->
                userLocation = location
            })
            else {
                // Unchecking runs the checkbox listener's else branch, which removes the observers
                // and nulls userLocation.
                view!!.findViewById<CheckBox>(R.id.checkBoxPosition).isChecked = false
                Snackbar.make(view!!.findViewById<CoordinatorLayout>(R.id.coordinatorLayout), R.string.gps_disabled, Snackbar.LENGTH_LONG).apply {
                    setAction(R.string.enable) {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    setActionTextColor(Color.YELLOW)
                    show()
                }
            }
        }.onDeclined {
            // A declined permission unchecks the box the same way, so the checkbox never stays on
            // without a position source.
            view!!.findViewById<CheckBox>(R.id.checkBoxPosition).isChecked = false
            showErrorToast(this, R.string.position_permission_denied)
        }
    }

    private fun sendMessage(name: String, email: String, message: String) {
        // Does nothing when no view has focus.
        val hideKeyboard = {
            activity?.currentFocus?.let {
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
                it.clearFocus()
            }
        }

        // The worker receives the current location and picture URIs before the resets below set
        // them to null.
        SendWorker.setWorker(context!!, name, email, message, userLocation, picturesUri)
        view!!.findViewById<TextInputEditText>(R.id.editTextName).clear()
        view!!.findViewById<TextInputEditText>(R.id.editTextEmail).clear()
        view!!.findViewById<TextInputEditText>(R.id.editTextMessage).clear()
        // Unchecking fires the listener, which stops observing and nulls userLocation for the next
        // message.
        view!!.findViewById<CheckBox>(R.id.checkBoxPosition).isChecked = false
        // Also nulls picturesUri and restores the button label, so the next tap opens the picker
        // again.
        clearPictures()
        hideKeyboard()
        showSuccessToast(this, R.string.your_message_will_be_sent)
    }
}
