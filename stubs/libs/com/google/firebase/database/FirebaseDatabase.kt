// Stand-in for the Firebase Realtime Database (com.google.firebase.database, which needs Google's
// servers): one in-memory tree per application process, without a server. Values are stored as
// plain data (String, Long, Double, Boolean and maps of them; objects, maps and lists are turned
// into that through Gson's JSON tree; lists are kept as maps keyed "0", "1", ... and read back as
// lists). Writing null or an empty map removes a node. Children are kept in Firebase's key order
// (integer keys numerically first, then other keys as strings). Listener calls are posted to the
// main thread. The instance is tied to the current Application (found through
// android.app.ActivityThread.currentApplication() by reflection), so a new Application gets an
// empty database.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.Random
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    private class Registration(val path: List<String>, val value: ValueEventListener?, val child: ChildEventListener?)

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val before = registrations.map { read(root, it.path) }
        root = put(root, path, value)
        registrations.forEachIndexed { i, r -> dispatch(r, before[i], read(root, r.path), false) }
    }

    @Synchronized
    internal fun listen(path: List<String>, value: ValueEventListener?, child: ChildEventListener?) {
        val registration = Registration(path, value, child)
        registrations.add(registration)
        dispatch(registration, null, read(root, path), true)
    }

    @Synchronized
    internal fun unlisten(listener: ChildEventListener) {
        registrations.removeAll { it.child === listener }
    }

    private fun dispatch(r: Registration, old: Any?, new: Any?, initial: Boolean) {
        if (!initial && old == new) return
        r.value?.let { l -> DataSnapshot(r.path.lastOrNull(), new).let { s -> mainHandler.post { l.onDataChange(s) } } }
        val l = r.child ?: return
        val oldChildren = old as? Map<*, *> ?: emptyMap<String, Any>()
        val newChildren = new as? Map<*, *> ?: emptyMap<String, Any>()
        for ((k, v) in oldChildren) {
            if (k !in newChildren) DataSnapshot(k as String, v).let { s -> mainHandler.post { l.onChildRemoved(s) } }
        }
        var previous: String? = null
        for ((k, v) in newChildren) {
            val s = DataSnapshot(k as String, v)
            val p = previous
            if (k !in oldChildren) mainHandler.post { l.onChildAdded(s, p) }
            else if (oldChildren[k] != v) mainHandler.post { l.onChildChanged(s, p) }
            previous = k
        }
    }

    companion object {
        private var instance: FirebaseDatabase? = null
        private var owner: Any? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val app = try {
                Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
            } catch (e: Exception) {
                null
            }
            if (instance == null || owner !== app) {
                instance = FirebaseDatabase()
                owner = app
            }
            return instance!!
        }
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {
    /** The last path segment; null for the root. */
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String) =
        DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() }.onEach(::checkKey))

    /** A child with a new unique key that sorts after the keys pushed before it. Writes nothing. */
    fun push() = DatabaseReference(db, path + PushIds.next())

    fun setValue(value: Any?): Task<Void> {
        val source = TaskCompletionSource<Void>()
        try {
            db.write(path, toPlain(value))
            source.setResult(null)
        } catch (e: Exception) {
            source.setException(e as? DatabaseException ?: DatabaseException("Can't store ${value?.javaClass?.name}: ${e.message}", e))
        }
        return source.task
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        db.listen(path, null, listener)
        return listener
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(path, listener, null)
        return listener
    }

    fun removeEventListener(listener: ChildEventListener) = db.unlisten(listener)

    override fun toString() = "/" + path.joinToString("/")
}

class DataSnapshot internal constructor(val key: String?, private val node: Any?) {
    /** The stored value as String, Long, Double, Boolean, Map or List; null when nothing is stored. */
    val value: Any?
        get() = export(node)

    fun <T> getValue(valueType: Class<T>): T? {
        if (node == null) return null
        return try {
            gson.fromJson(gson.toJsonTree(export(node)), valueType)
        } catch (e: RuntimeException) {
            throw DatabaseException("Can't convert the value at $key to ${valueType.name}: ${e.message}", e)
        }
    }

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}

class DatabaseError(val code: Int, val message: String) {
    fun toException() = DatabaseException("Firebase Database error: $message")
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

interface ChildEventListener {
    fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?)
    fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?)
    fun onChildRemoved(dataSnapshot: DataSnapshot)
    /** Never called here: children are ordered by key, so they don't move. */
    fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?)
    /** Never called here: the in-memory database has no access rules. */
    fun onCancelled(databaseError: DatabaseError)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    /** Never called here: the in-memory database has no access rules. */
    fun onCancelled(error: DatabaseError)
}

private val gson = Gson()

private val keyOrder = Comparator<String> { a, b ->
    val x = a.toIntOrNull()
    val y = b.toIntOrNull()
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
    }
}

private fun checkKey(key: String) {
    if (key.any { it in ".#$[]/" }) throw DatabaseException("Invalid key \"$key\": keys must not contain . # $ [ ] /")
}

private fun read(node: Any?, path: List<String>): Any? = path.fold(node) { n, k -> (n as? Map<*, *>)?.get(k) }

/** Copy-on-write: returns the new node; untouched subtrees are shared, so old snapshots stay valid. */
private fun put(node: Any?, path: List<String>, value: Any?): Any? {
    if (path.isEmpty()) return value
    val map = TreeMap<String, Any>(keyOrder)
    (node as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v!! }
    val child = put(map[path[0]], path.drop(1), value)
    if (child == null) map.remove(path[0]) else map[path[0]] = child
    return if (map.isEmpty()) null else map
}

private fun toPlain(value: Any?): Any? = if (value == null) null else toPlain(gson.toJsonTree(value))

private fun toPlain(e: JsonElement): Any? = when {
    e.isJsonNull -> null
    e.isJsonPrimitive -> e.asJsonPrimitive.let { p ->
        when {
            p.isBoolean -> p.asBoolean
            p.isNumber -> p.asString.let { s -> s.toLongOrNull() ?: s.toDouble() }
            else -> p.asString
        }
    }
    else -> {
        val entries = if (e.isJsonArray) e.asJsonArray.mapIndexed { i, x -> i.toString() to x }
        else e.asJsonObject.entrySet().map { it.key to it.value }
        val map = TreeMap<String, Any>(keyOrder)
        for ((k, v) in entries) {
            checkKey(k)
            toPlain(v)?.let { map[k] = it }
        }
        if (map.isEmpty()) null else map
    }
}

private fun export(node: Any?): Any? {
    val map = node as? Map<*, *> ?: return node
    return if (map.keys.withIndex().all { (i, k) -> k == i.toString() }) map.values.map(::export)
    else map.entries.associateTo(LinkedHashMap()) { (k, v) -> k as String to export(v) }
}

/** 20-character keys: 8 characters of the time in milliseconds, then 12 random ones (counted up within one millisecond). */
private object PushIds {
    private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private val random = Random()
    private val last = IntArray(12)
    private var lastTime = 0L

    @Synchronized
    fun next(): String {
        val now = System.currentTimeMillis()
        if (now == lastTime) {
            var i = 11
            while (i >= 0 && last[i] == 63) last[i--] = 0
            if (i >= 0) last[i]++
        } else {
            for (i in 0 until 12) last[i] = random.nextInt(64)
            lastTime = now
        }
        val id = StringBuilder()
        var t = now
        repeat(8) { id.insert(0, CHARS[(t % 64).toInt()]); t /= 64 }
        last.forEach { id.append(CHARS[it]) }
        return id.toString()
    }
}
