// Stand-in for firebase-iid's FirebaseInstanceId (com.google.firebase.iid, which needs Google's
// servers): gives this install an id and a token made on the device the first time they are asked
// for, and kept in the SharedPreferences file "com.google.firebase.iid.FirebaseInstanceId" (keys
// "id" and "token"). getInstance() takes no context, so it finds the application by reflection
// through android.app.ActivityThread.currentApplication().
package com.google.firebase.iid

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult(val id: String, val token: String)

class FirebaseInstanceId private constructor(private val application: Application) {

    /** An already completed task with this install's id and token. */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(load())

    private fun load(): InstanceIdResult = synchronized(FirebaseInstanceId::class.java) {
        val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString("id", null)
        val token = prefs.getString("token", null)
        if (id != null && token != null) return InstanceIdResult(id, token)
        val newId = UUID.randomUUID().toString().replace("-", "")
        val newToken = newId + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("id", newId).putString("token", newToken).commit()
        InstanceIdResult(newId, newToken)
    }

    companion object {
        private const val PREFS = "com.google.firebase.iid.FirebaseInstanceId"

        @JvmStatic
        fun getInstance(): FirebaseInstanceId {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
            return FirebaseInstanceId(app ?: throw IllegalStateException("No application is running in this process"))
        }
    }
}
