/*
 * Queues and runs a background job that emails a user report with optional location and photos.
 * setWorker packs the name, email, message, coordinates and picture URIs into WorkManager input
 * data and enqueues a one-time request that needs a network and a battery that is not low. When
 * the job runs, doWork rebuilds the report text, compresses each readable picture to WebP in the
 * cache directory, and hands the text and file paths to MailSender. MailSender first fetches the
 * account and recipient lists from a Firestore document, then sends a multipart message over SSL
 * SMTP. A failed send is retried until the attempt count reaches six, after which the job fails.
 */
package com.quatezo.vcsnews.contacts

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.quatezo.vcsnews.tools.extensions.await
import com.quatezo.vcsnews.tools.getPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import id.zelory.compressor.Compressor
import java.io.File
import java.util.concurrent.TimeUnit
import javax.mail.Address
import javax.mail.Authenticator
import javax.mail.BodyPart
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Each run reads all its inputs from the data written by setWorker, on the IO dispatcher.
 */
class SendWorker constructor(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        /**
         * The tag lets all queued send jobs be looked up or cancelled as a group through
         * WorkManager.
         */
        private const val TAG = "send_email_job"
        private const val NAME_KEY = "name"
        private const val EMAIL_KEY = "email"
        private const val MESSAGE_KEY = "message"
        private const val LATITUDE_KEY = "latitude"
        private const val LONGITUDE_KEY = "longitude"
        private const val PICTURES_KEY = "pictures"
        /**
         * Value read back for a coordinate absent from the input data; it lies outside any real
         * latitude or longitude range, so it cannot clash with a real fix.
         */
        private const val NO_LOCATION = -10000.0

        fun setWorker(
            context: Context,
            name: String,
            email: String,
            message: String,
            location: Location?,
            pictures: List<Uri>?
        ) {
            // Without a location both stay null; workDataOf stores the nulls and getDouble later
            // reads them back as NO_LOCATION.
            val latitude = location?.latitude
            val longitude = location?.longitude
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            // Uris become strings because Data holds only primitives, strings and their arrays; a
            // null list leaves the key null, so doWork gets a null array and attaches nothing.
            val pictureUris = pictures?.let {
                val uris = mutableListOf<String>()
                pictures.forEach { pic ->
                    uris += pic.toString()
                }
                uris.toTypedArray()
            }

            val inputData = workDataOf(
                NAME_KEY to name,
                EMAIL_KEY to email,
                MESSAGE_KEY to message,
                LATITUDE_KEY to latitude,
                LONGITUDE_KEY to longitude,
                PICTURES_KEY to pictureUris
            )

            // Exponential backoff doubles the wait from one minute on each Result.retry, for
            // example 1, 2 and then 4 minutes.
            val myWork = OneTimeWorkRequestBuilder<SendWorker>()
                .addTag(TAG)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    1,
                    TimeUnit.MINUTES
                )
                .build()
            WorkManager.getInstance(context).enqueue(myWork)
        }
    }

    override suspend fun doWork() = withContext(Dispatchers.IO) {
        // The !! relies on the non-null arguments that setWorker always writes; a request enqueued
        // without them throws here.
        val name = inputData.getString(NAME_KEY)!!
        val email = inputData.getString(EMAIL_KEY)!!
        val latitude = inputData.getDouble(LATITUDE_KEY, NO_LOCATION)
        val longitude = inputData.getDouble(LONGITUDE_KEY, NO_LOCATION)
        val pictures = inputData.getStringArray(PICTURES_KEY)
        val message = inputData.getString(MESSAGE_KEY)!!

        // The body is the sender line, then the message, then a maps search link only when both
        // coordinates were given; for example, latitude 45.1 and longitude 7.6 give
        // query=45.1,7.6.
        val body = message.run {
            StringBuilder().apply {
                append("Segnalazione da: $name<$email>")
                appendln()
                append(message)
                if (latitude.isValid() && longitude.isValid()) {
                    appendln()
                    val url = "https://www.google.com/maps/search/?api=1&query=$latitude,$longitude"
                    append(url)
                }
            }.toString()
        }

        val compressedPictures = mutableListOf<String>()
        // Compression blocks this coroutine until every picture is done, so the list is complete
        // before the mail is built.
        runBlocking(Dispatchers.Default) {
            pictures?.forEachIndexed { index, uri ->
                val uriLocal = Uri.parse(uri)
                // A uri with no resolvable file path yields null, and that picture is skipped
                // without a log entry.
                val picPath = uriLocal.getPath(applicationContext)
                picPath?.apply {
                    try {
                        val compressedPic = Compressor(applicationContext)
                            .setMaxHeight(1920)
                            .setMaxWidth(1920)
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(applicationContext.cacheDir.absolutePath)
                            .compressToFile(File(this))
                        // Names follow each picture's position in the input list, so index 0
                        // becomes Pic-1.webp and a skipped picture leaves a gap in the numbering.
                        val renamedPic = File(applicationContext.cacheDir.path, "Pic-${index + 1}.webp")
                        // If the rename fails, the compressor's own output file is attached
                        // instead.
                        if (compressedPic.renameTo(renamedPic))
                            compressedPictures += renamedPic.absolutePath
                        else
                            compressedPictures += compressedPic.absolutePath
                    } catch (e: Exception) {
                        // A picture that fails to compress is logged and left out; the mail still
                        // goes with the rest.
                        Timber.e(e)
                    }
                }
            }
        }

        return@withContext try {
            val sender = MailSender(name, email, body, compressedPictures)
            sender.send()
            Result.success()
        } catch (e: Exception) {
            Timber.e(e)
            // runAttemptCount starts at 0, so attempts 0 to 5 retry and a seventh failed run
            // returns failure.
            if (runAttemptCount < 6)
                Result.retry()
            else
                Result.failure()
        }
    }

    // NO_LOCATION marks a missing coordinate
    private fun Double.isValid() : Boolean {
        // Exact comparison works because the sentinel only ever arrives as the unchanged default.
        return this != NO_LOCATION
    }

    /**
     * Builds and sends one message from the report fields it is given.
     */
    private class MailSender constructor(
        private val name: String,
        private val from: String,
        private val body: String,
        private val attachments: List<String>
    ) {
        private val subject = "Segnalazione app"
        // Settings for a run against another SMTP server (a local one in the tests).
        private val smtp = System.getProperty("vcsnews.smtp.host") ?: "smtp.gmail.com"
        /**
         * Host and port fall back to port 465 over SSL when the system properties are unset.
         */
        private val port = System.getProperty("vcsnews.smtp.port") ?: "465"
        private val type = "text/plain"

        /**
         * Suspends on the Firestore read, then blocks in Transport.send; any exception reaches the
         * retry logic in doWork.
         */
        suspend fun send() {
            val docRef = FirebaseFirestore.getInstance()
                .collection("params")
                .document("email")
            // Source.SERVER skips the local cache, so the read fails without a network; !! throws
            // if the document is missing, which also leads to a retry.
            val emailParams = docRef.get(Source.SERVER).await().toObject(EmailParams::class.java)!!

            val properties = System.getProperties()
            properties["mail.smtp.host"] = smtp
            properties["mail.smtp.socketFactory.port"] = port
            // An SSL socket factory on the same port as SMTP makes the connection encrypted from
            // its start, as port 465 expects.
            properties["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
            properties["mail.smtp.auth"] = true
            properties["mail.smtp.port"] = port

            // The authenticator supplies the credentials read from Firestore whenever the session
            // logs in.
            val session = Session.getInstance(properties, object:Authenticator() {
                override fun getPasswordAuthentication() = PasswordAuthentication(emailParams.username, emailParams.password)
            })

            val message = MimeMessage(session).apply {
                // The reporter's address is both sender and reply-to, so replies go straight to
                // the reporter.
                setFrom(InternetAddress(this@MailSender.from, name))
                setReplyTo(arrayOf<Address>(InternetAddress((this@MailSender.from), name)))
                // Each entry goes through InternetAddress.parse, so one entry may hold several
                // comma-separated addresses.
                emailParams.to.forEach {
                    addRecipients(Message.RecipientType.TO, InternetAddress.parse(it))
                }
                emailParams.bcc.forEach {
                    addRecipients(Message.RecipientType.BCC, InternetAddress.parse(it))
                }
                setSubject(this@MailSender.subject)
            }

            val messageBodyPart: BodyPart = MimeBodyPart().apply {
                setContent(body, type)
            }

            // The plain text body is the first part; attachments follow in list order.
            val multipart = MimeMultipart().apply {
                addBodyPart(messageBodyPart)
            }
            attachments.forEach {
                val attachmentBodyPart = MimeBodyPart().apply {
                    // attachFile takes the cached file path; a missing file makes the send throw.
                    attachFile(it)
                }
                multipart.addBodyPart(attachmentBodyPart)
            }
            message.setContent(multipart)
            Transport.send(message)
            Timber.i("Success, mail sent")
        }
    }

    /**
     * Default values and var properties give toObject the no-argument constructor and setters it
     * needs to fill the fields from the document.
     */
    private class EmailParams(
        var username: String = "",
        var password: String = "",
        var to: List<String> = listOf(),
        var bcc: List<String> = listOf()
    )
}
