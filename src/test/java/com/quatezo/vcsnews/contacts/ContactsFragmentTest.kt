/*
 * Robolectric tests of the contact form, which enqueues "send_email_job" work to mail a report. A
 * local GreenMail SMTPS server on a free port receives the mail, the Firestore file supplies
 * credentials and the recipient, and system properties name the local host and port. The tests
 * cover a full report with position and picture, a toast and no work for each invalid field, and
 * work left enqueued when the server does not answer.
 */
package com.quatezo.vcsnews.contacts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.work.WorkInfo
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.quatezo.vcsnews.Host
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.main.MainActivity
import jakarta.mail.Multipart
import jakarta.mail.Part
import java.io.File
import java.net.ServerSocket
import java.security.Security
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest {

    /**
     * The OS picks a free port for a socket that is closed at once, and GreenMail binds that port
     * later.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * The server starts only in the test that needs it, so the retry test finds nothing listening
     * on this port.
     */
    private val mailServer = GreenMail(ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).apply { serverStartupTimeout = 60_000 })
    private lateinit var activity: MainActivity

    // The JDK's TLS on both ends: GreenMail's server needs ciphers that Robolectric's Conscrypt lacks.
    private val conscrypt = Security.getProvider("Conscrypt")
    /**
     * A 1-based position for insertProviderAt (indexOf is 0-based), so tearDown puts Conscrypt
     * back where it was.
     */
    private val conscryptPosition = Security.getProviders().indexOf(conscrypt) + 1

    @Before
    fun setUp() {
        // Removed before any TLS connection opens, so both ends use the JDK provider.
        Security.removeProvider(conscrypt.name)
        val data = File.createTempFile("firestore", ".json")
        // These username and password match setUser in the mail test, and "to" becomes the single
        // recipient checked there.
        data.writeText("""{"params": {"email": {"username": "app", "password": "secret", "to": ["office@localhost"], "bcc": []}}}""")
        Host.start(data.path)
        System.setProperty("vcsnews.smtp.host", "127.0.0.1")
        // Set after Host.start and before the form is opened, so they are in place before any send
        // work runs.
        System.setProperty("vcsnews.smtp.port", port.toString())
        // The test server's certificate is its own: the client trusts it here.
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
            }), null)
        })
        // The section's fragment commits asynchronously, so the test waits until its send button
        // exists.
        activity = Host.openSection(R.id.navigation_contacts)
        Host.waitFor { activity.findViewById<Button>(R.id.buttonSendMessage) != null }
    }

    @After
    fun tearDown() {
        // The mail server stops first, then Host cancels work and closes the store, and Conscrypt
        // goes back in its place.
        mailServer.stop()
        Host.stop()
        Security.insertProviderAt(conscrypt, conscryptPosition)
    }

    /**
     * Each call is one submission: all three fields are filled, then send is clicked at once.
     */
    private fun fill(name: String, email: String, message: String) {
        activity.findViewById<EditText>(R.id.editTextName).setText(name)
        activity.findViewById<EditText>(R.id.editTextEmail).setText(email)
        activity.findViewById<EditText>(R.id.editTextMessage).setText(message)
        activity.findViewById<Button>(R.id.buttonSendMessage).performClick()
    }

    /**
     * Send work is looked up by its tag.
     */
    private fun sendWork() = Host.workInfos("send_email_job")

    @Test
    fun aValidReportIsMailedWithPositionAndPicture() {
        // These credentials match the Firestore params. The server starts only here, before
        // anything is sent.
        mailServer.setUser("app", "secret")
        mailServer.start()
        // Permissions are granted before the box is checked, so the location request is allowed.
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val locationManager = Host.app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        activity.findViewById<CheckBox>(R.id.checkBoxPosition).isChecked = true
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.88
            longitude = 10.18
        })
        // A 64 by 48 JPEG in the cache folder, handed back as a file Uri, so getPath returns its
        // own path without copying it.
        val picture = File(Host.app.cacheDir, "photo.jpg")
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        activity.findViewById<Button>(R.id.buttonAddPictures).performClick()
        // The picker intent the button started is answered with the file, as if the user had
        // picked it.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Gives the picked picture time to be taken in before the form is sent.
        Host.settle(300)

        fill("Mario Rossi", "mario@example.com", "Cassonetto rotto")

        // A valid send clears the form and unchecks the position box.
        assertEquals("", activity.findViewById<EditText>(R.id.editTextName).text.toString())
        assertEquals(false, activity.findViewById<CheckBox>(R.id.checkBoxPosition).isChecked)
        assertEquals(activity.getString(R.string.your_message_will_be_sent), ShadowToast.getTextOfLatestToast())
        // The long timeout leaves room for the server's startup, the TLS handshake and the
        // delivery.
        Host.waitFor(120_000) { sendWork().single().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, sendWork().single().state)

        val mail = mailServer.receivedMessages.single()
        assertEquals("Segnalazione app", mail.subject)
        assertEquals("office@localhost", mail.allRecipients.single().toString())
        val parts = mail.content as Multipart
        val body = parts.getBodyPart(0).content.toString()
        // Name and address are joined as "name<email>" with no space between them.
        assertTrue(body, body.startsWith("Segnalazione da: Mario Rossi<mario@example.com>"))
        assertTrue(body, body.contains("Cassonetto rotto"))
        assertTrue(body, body.contains("https://www.google.com/maps/search/?api=1&query=45.88,10.18"))
        val attachment = parts.getBodyPart(1)
        assertEquals(Part.ATTACHMENT, attachment.disposition)
        // The JPEG arrives as WebP, and the first picture is numbered 1.
        assertEquals("Pic-1.webp", attachment.fileName)
    }

    @Test
    fun anInvalidFieldShowsItsErrorAndSendsNothing() {
        // Each triple breaks exactly one field: an empty name, an address with nothing after the
        // @, or an empty message.
        listOf(
            Triple("", "mario@example.com", "Testo") to R.string.insert_your_name,
            Triple("Mario", "mario@", "Testo") to R.string.insert_valid_email,
            Triple("Mario", "mario@example.com", "") to R.string.insert_a_message
        ).forEach { (fields, error) ->
            fill(fields.first, fields.second, fields.third)
            // Each invalid field is reported only as a toast naming that field.
            assertEquals(activity.getString(error), ShadowToast.getTextOfLatestToast())
        }
        // Gives any enqueued work time to appear before the test checks that there is none.
        Host.settle(300)
        assertTrue(sendWork().isEmpty())
    }

    @Test
    fun anUnreachableServerMakesTheWorkerRetry() {
        // The worker is enqueued directly, without the form. With no server listening, the
        // connection fails.
        SendWorker.setWorker(Host.app, "Mario", "mario@example.com", "Testo", null, null)
        // Waits for at least one finished attempt. ENQUEUED afterwards means a retry is scheduled
        // rather than the work ending as FAILED.
        Host.waitFor(120_000) { sendWork().single().let { it.runAttemptCount > 0 && it.state != WorkInfo.State.RUNNING } }
        assertEquals(WorkInfo.State.ENQUEUED, sendWork().single().state)
    }
}
