/*
 * Downloads reference data from Firestore and replaces the local ObjectBox copy of it in one
 * transaction. doWork runs five fetchers in a fixed order, and each fills an in-memory list field.
 * save then writes all of these lists at once. Any exception during fetching or saving turns the
 * run into a failure whose output holds the message under "ex_key". updateTrashContainers and
 * updateDepots attach their results to entries already in areas, so updateArea must run before
 * both. startSync enqueues one run that needs a network connection.
 */
package com.quatezo.vcsnews.tools.sync

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.quatezo.vcsnews.R
import com.quatezo.vcsnews.data.Area
import com.quatezo.vcsnews.data.Area_
import com.quatezo.vcsnews.data.CalendarItem
import com.quatezo.vcsnews.data.DepotItem
import com.quatezo.vcsnews.data.DictionaryItem
import com.quatezo.vcsnews.data.ObjectBox
import com.quatezo.vcsnews.data.RetireItem
import com.quatezo.vcsnews.data.TrashContainerItem
import com.quatezo.vcsnews.tools.extensions.await

import io.objectbox.kotlin.query

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

import timber.log.Timber

class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    /**
     * Read in save to find which areas were active before the old rows are deleted.
     */
    private val areaBox by lazy {
        ObjectBox.areaBox
    }

    /**
     * These lists collect fetched rows for the single save at the end; nothing in this class
     * clears them.
     */
    private val retireItems by lazy {
        mutableListOf<RetireItem>()
    }

    private val areas by lazy {
        mutableListOf<Area>()
    }

    private val dictionary by lazy {
        mutableListOf<DictionaryItem>()
    }

    private val shareDepots by lazy {
        mutableListOf<DepotItem>()
    }

    /**
     * Runs on the IO dispatcher; the order matters because the trash container and depot steps
     * look up areas, which updateArea fills.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {

            updateRetireItems()
            updateArea()
            updateTrashContainers()
            updateDepots()
            updateDictionary()

            save()
            Result.success()

        } catch (ex: Exception) {
            Timber.e(ex)

            // Only the exception's localized message is kept, and that message can be null.
            val output = workDataOf(
                "ex_key" to ex.localizedMessage
            )

            Result.failure(output)
        }
    }

    private suspend fun updateRetireItems() {

        val collection = FirebaseFirestore.getInstance().collection("retires")
        val retireCollection = collection.get().await()

        for (queryDocumentSnapshot in retireCollection.documents) {

            // Firestore returns integers as Long, hence the cast before toInt; a missing or
            // differently typed field throws and fails the whole sync.
            val freq = (queryDocumentSnapshot.get("freq") as Long).toInt()

            // startDate is optional; the timestamp becomes a date in the device's default time
            // zone, so devices in other zones can get a different calendar day for the same
            // instant.
            val fieldStartDate = queryDocumentSnapshot.get("startDate") as Timestamp?
            val startDate = if (fieldStartDate != null) {
                val firebaseDate = fieldStartDate.toDate()
                Instant.ofEpochMilli(firebaseDate.time)
                    .atZone(ZoneId.systemDefault()).toLocalDate()
            } else null

            val time = (queryDocumentSnapshot.get("time") as Long).toInt()

            val typeId = queryDocumentSnapshot.get("type") as String

            // Any code not listed falls back to WASTE instead of failing.
            val type = when (typeId) {
                "vet" -> RetireItem.Type.GLASS
                "car" -> RetireItem.Type.PAPER
                "umi" -> RetireItem.Type.ORGANIC
                "pla" -> RetireItem.Type.PLASTIC
                "mul" -> RetireItem.Type.MULTI
                else -> RetireItem.Type.WASTE
            }

            val retireItem = RetireItem(
                queryDocumentSnapshot.id,
                freq, startDate, time,
                type
            )

            retireItems.add(retireItem)
        }
    }

    private suspend fun updateArea() {

        val collection = FirebaseFirestore.getInstance().collection("areas")
        val areaCollection = collection.get().await()

        for (queryDocumentSnapshot in areaCollection.documents) {

            val areaName = queryDocumentSnapshot.get("name") as String
            // towns is optional; when present it is sorted and joined, e.g. ["b","a"] becomes "a,
            // b"; when absent the area gets null.
            val towns = queryDocumentSnapshot.get("towns") as List<String>?

            val area = Area(
                queryDocumentSnapshot.id, areaName,
                towns?.sorted()?.joinToString(", ")
            )

            areas.add(area)

            // calendar maps a day tag to a list of document references; only each reference's id
            // is kept, paired with this area's id and the weekday from dayTagToDayOfWeek.
            val calendarCollection =
                queryDocumentSnapshot.get("calendar") as HashMap<String, List<DocumentReference>>?

            calendarCollection?.let { calColl ->
                for ((dayTag, calendarItemList) in calColl) {

                    for (calendarItem in calendarItemList) {
                        area.calendarItems.add(
                            CalendarItem(
                                queryDocumentSnapshot.id,
                                CalendarItem.dayTagToDayOfWeek(dayTag), calendarItem.id
                            )
                        )
                    }
                }
            }
        }
    }

    private suspend fun updateTrashContainers() {

        val trashContainersCollection = FirebaseFirestore.getInstance()
            .collection("trash containers")

        for (area in areas) {

            // All areas whose name starts with "Darfo" share a single containers document
            val cityName = if (area.name.startsWith("Darfo")) {
                "Darfo Boario Terme"
            } else area.name

            // Each area's containers come from a subcollection under a document named after the
            // area, which costs one network round trip per area.
            val verdeCollection =
                trashContainersCollection.document(cityName).collection("Verde")

            val verdeResult = verdeCollection.get().await()

            for (trashContainer in verdeResult.documents) {

                // address, latitude and longitude must be present with these types, or the cast
                // throws.
                val trashItem = TrashContainerItem(
                    trashContainer.id,
                    trashContainer.get("address") as String,
                    trashContainer.get("latitude") as Double,
                    trashContainer.get("longitude") as Double
                )

                area.trashContainers.add(trashItem)
            }
        }
    }

    private suspend fun updateDepots() {

        val collection = FirebaseFirestore.getInstance().collection("depots")
        val depotsCollection = collection.get().await()

        for (queryDocumentSnapshot in depotsCollection.documents) {

            val depotName = queryDocumentSnapshot.get("name") as String
            val depotAddress = queryDocumentSnapshot.get("address") as String
            // idAreas is used as a set, so only its keys are read.
            val depotArea = queryDocumentSnapshot.get("idAreas")
                    as HashMap<String, Boolean>
            val areaList = depotArea.keys.toList()

            val depotLatitude = queryDocumentSnapshot.get("latitude") as Double
            val depotLongitude = queryDocumentSnapshot.get("longitude") as Double

            // The keys carry a digit prefix (0MON..6SUN); HashMap iteration order is not
            // guaranteed, so the day lines are taken in key order.
            val openingHours =
                queryDocumentSnapshot.get("openingHours") as HashMap<String, String>

            // Each non-blank day adds "Label: hours" and a line break; a key not in the list adds
            // only the hours, and blank days add nothing.
            val depotDescriptionBuilder = StringBuilder()

            openingHours.toSortedMap().forEach { (key, value) ->

                if (value.isNotBlank()) {
                    when (key) {
                        "0MON" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.monday)}: ")
                        "1TUE" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.tuesday)}: ")
                        "2WED" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.wednesday)}: ")
                        "3THU" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.thursday)}: ")
                        "4FRY" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.friday)}: ")
                        "5SAT" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.saturday)}: ")
                        "6SUN" -> depotDescriptionBuilder
                            .append("${applicationContext.getString(R.string.sunday)}: ")
                    }

                    depotDescriptionBuilder.append(value)
                    depotDescriptionBuilder.appendln()
                }
            }

            // Drops the final character, the last line break. For example, "Mon: 8-12⏎Tue: 9-11⏎"
            // becomes "Mon: 8-12⏎Tue: 9-11". With no open days the text stays empty.
            val depotDatesStr = depotDescriptionBuilder.dropLast(1).toString()

            // A depot whose first key is "-1" is shared and stored on its own. Each other depot is
            // linked to every area it lists through that area's depot relation.
            val isShareDepot = areaList.isNotEmpty() && areaList[0] == "-1"

            val depotItem = DepotItem(
                queryDocumentSnapshot.id,
                depotName,
                depotAddress,
                depotLatitude,
                depotLongitude,
                depotDatesStr,
                isShareDepot
            )

            if (isShareDepot) {
                shareDepots.add(depotItem)

            } else {
                for (idArea in areaList) {
                    // The id "0" is skipped, and ids that match no fetched area are ignored. If a
                    // later depot names the same area, it replaces the earlier depot.
                    if (idArea == "0") continue

                    areas.find {
                        it.firebaseId == idArea
                    }?.depot?.target = depotItem
                }
            }
        }
    }

    private suspend fun updateDictionary() {

        val collection = FirebaseFirestore.getInstance().collection("dictionary")
        val dicCollection = collection.get().await()

        for (queryDocumentSnapshot in dicCollection.documents) {

            val term = queryDocumentSnapshot.get("name") as String
            val definition = queryDocumentSnapshot.get("description") as String?
            val tagId = queryDocumentSnapshot.get("tagID") as Long

            val dictionaryItem = DictionaryItem(
                queryDocumentSnapshot.id, term,
                definition, tagId.toInt()
            )
            dictionary.add(dictionaryItem)
        }
    }

    private fun save() {

        val retireBox = ObjectBox.retireItemBox
        val dictionaryBox = ObjectBox.dictionaryBox
        val depotBox = ObjectBox.depotBox

        // The active flag exists only locally, so the ids of active areas are read before the wipe
        // and reapplied by firebaseId to the freshly fetched areas.
        val activeFirebaseAreaIds = areaBox.query {
            equal(Area_.active, true)
        }.find().map { it.firebaseId }

        for (firebaseId in activeFirebaseAreaIds) {
            areas.find {
                it.firebaseId == firebaseId
            }?.active = true
        }

        // All removes and puts share one transaction, so an exception rolls back to the old data
        // instead of leaving the boxes half-empty.
        ObjectBox.boxStore.runInTx {

            // Calendar items, trash containers and area-linked depots are cleared here but not put
            // directly. They reach the store through the relations of areas when
            // areaBox.put(areas) runs.
            ObjectBox.calendarItemBox.removeAll()
            depotBox.removeAll()
            ObjectBox.trashContainerBox.removeAll()
            retireBox.removeAll()
            dictionaryBox.removeAll()
            areaBox.removeAll()

            retireBox.put(retireItems)
            areaBox.put(areas)
            // Only shared depots are put directly, since no area refers to them.
            depotBox.put(shareDepots)
            dictionaryBox.put(dictionary)
        }
    }

    companion object {

        const val SYNC_TAG = "sync_work"

        /**
         * With KEEP, a call made while work under SYNC_TAG is still queued or running changes
         * nothing. The new request starts only once a network connection is available.
         */
        fun startSync(context: Context) {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context)
                .beginUniqueWork(SYNC_TAG, ExistingWorkPolicy.KEEP, request)
                .enqueue()
        }
    }
}
