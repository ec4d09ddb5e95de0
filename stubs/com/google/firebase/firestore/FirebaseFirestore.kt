// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, which no registry here
// serves, and whose server can't be reached): it serves the collections, documents and
// sub-collections of a JSON file, whose path is the system property "firestore.data".
// See README, "Stand-ins", for the file's form.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.Instant

class FirebaseFirestore private constructor() {

    fun collection(path: String) = CollectionReference(path)

    /**
     * Reads the data file anew on each call and finds the node at the given path: collection and
     * document names alternate, a document's sub-collections stand under its "__collections".
     * A path that the file doesn't hold gives ifMissing, or fails without it.
     */
    internal fun <T> read(path: String, ifMissing: JSONObject? = null, make: (JSONObject) -> T): Task<T> = try {
        val file = File(System.getProperty(DATA_PROPERTY) ?: throw FileNotFoundException("$DATA_PROPERTY is not set"))
        var node: JSONObject? = JSONObject(file.readText())
        path.split('/').forEachIndexed { index, name ->
            val parent = if (index % 2 == 0 && index > 0) node?.optJSONObject(COLLECTIONS_KEY) else node
            node = parent?.optJSONObject(name)
        }
        Tasks.forResult(make(node ?: ifMissing ?: throw FileNotFoundException("No $path in $file")))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        const val DATA_PROPERTY = "firestore.data"
        internal const val COLLECTIONS_KEY = "__collections"

        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        /**
         * The file's values in Firestore's types: {"__timestamp": ISO instant} a Timestamp,
         * {"__reference": path} a DocumentReference, other objects HashMap, arrays List.
         */
        internal fun value(json: Any?): Any? = when (json) {
            null, JSONObject.NULL -> null
            is JSONObject -> when {
                json.has("__timestamp") -> Instant.parse(json.getString("__timestamp")).let {
                    Timestamp(it.epochSecond, it.nano)
                }
                json.has("__reference") -> DocumentReference(json.getString("__reference"))
                else -> HashMap<String, Any?>().apply {
                    json.keys().forEach { put(it, value(json.get(it))) }
                }
            }
            is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
            is Int, is Long -> (json as Number).toLong()
            is Number -> json.toDouble()
            else -> json
        }
    }
}

enum class Source { DEFAULT, SERVER, CACHE }

class CollectionReference internal constructor(val path: String) {

    fun document(id: String) = DocumentReference("$path/$id")

    /** As in Firestore, a collection that holds no documents (here: that the file lacks) is empty. */
    fun get(): Task<QuerySnapshot> = FirebaseFirestore.getInstance().read(path, JSONObject()) { collection ->
        QuerySnapshot(collection.keys().asSequence().map { id ->
            DocumentSnapshot(DocumentReference("$path/$id"), collection.getJSONObject(id))
        }.toList())
    }
}

class DocumentReference internal constructor(val path: String) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(name: String) = CollectionReference("$path/$name")

    /**
     * Source is ignored here, unlike Firestore. A missing document fails the task here, where
     * Firestore gives a snapshot that doesn't exist.
     */
    fun get(source: Source = Source.DEFAULT): Task<DocumentSnapshot> =
        FirebaseFirestore.getInstance().read(path) { DocumentSnapshot(this, it) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: JSONObject) {

    val id: String get() = reference.id

    fun get(field: String): Any? = FirebaseFirestore.value(data.opt(field))

    /**
     * A new T (by its no-argument constructor) with each of its fields that the document holds
     * set to the document's value.
     */
    fun <T> toObject(valueType: Class<T>): T? {
        // This sets declared fields directly, private ones too. Firestore's mapper goes through
        // public setters and fields.
        val constructor = valueType.getDeclaredConstructor().apply { isAccessible = true }
        return constructor.newInstance().also { instance ->
            valueType.declaredFields.filter { data.has(it.name) }.forEach {
                it.isAccessible = true
                it.set(instance, get(it.name))
            }
        }
    }
}
