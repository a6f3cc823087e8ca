/*
 * Streams a chat room's messages from Firebase Realtime Database into LiveData, writes new
 * messages to that room, and asks ApiClient to send a push notification. getMessage and
 * sendMessage derive the same room node, so a sent message comes back through the onChildAdded
 * listener. Errors from the listener and from writes share onErrorThrowableMutableLiveData, while
 * notification results are only logged.
 */
package com.norlafen.sindbad.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.model.ChatRoomModel
import com.norlafen.sindbad.model.MessageModel
import com.norlafen.sindbad.uitl.ErrorUtil

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageViewModel : ViewModel() {
    private val TAG = "Send Message Error"
    private var databaseReference = Firebase.database.reference
    val mutableLiveData = MutableLiveData<MessageModel>()
    val onErrorThrowableMutableLiveData = MutableLiveData<ErrorUtil>()
    /** The room's messages and the listener on them, removed on the next getMessage and on clear. */
    private var messagesReference: DatabaseReference? = null
    private var messagesListener: ChildEventListener? = null

    fun getMessage(chatRoomModel: ChatRoomModel) {
        // Detaching the old listener first keeps a previous room from feeding the same LiveData
        // after a switch.
        messagesListener?.let { messagesReference?.removeEventListener(it) }
        // The room path is memberMobile, an underscore, then clientMobile; for mobiles 555 and 777
        // the messages live under 555_777/Messages.
        messagesReference = databaseReference.child("${chatRoomModel.memberMobile}_${chatRoomModel.clientMobile}")
            .child("Messages")
        messagesListener = messagesReference!!
            .addChildEventListener(object : ChildEventListener {
                // Fires once for each stored message, then for each new one; LiveData keeps only
                // the latest value, so observers must collect the messages themselves.
                override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.value!!)
                    // The double bang throws if getValue returns null for this snapshot.
                    val model = dataSnapshot.getValue(MessageModel::class.java)!!
                    mutableLiveData.value = model
                }

                // Edits, removals and moves are only logged, so a shown list is not updated for
                // them.
                override fun onChildChanged(
                    dataSnapshot: DataSnapshot,
                    previousChildKey: String?
                ) {
                    Log.d(TAG, "onChildChanged: ${dataSnapshot.key}")
                }

                override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                    Log.d(TAG, "onChildRemoved:" + dataSnapshot.key!!)
                }

                override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                    Log.d(TAG, "onChildMoved:" + dataSnapshot.key!!)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "postComments:onCancelled", databaseError.toException())
                    onErrorThrowableMutableLiveData.value = ErrorUtil("", databaseError.message!!)
                }
            })
    }

    /**
     * Removes the listener when the ViewModel is destroyed, so Firebase stops calling into it.
     */
    override fun onCleared() {
        messagesListener?.let { messagesReference?.removeEventListener(it) }
    }

    fun sendMessage(chatRoomModel: ChatRoomModel, messageModel: MessageModel) {
        val databaseChild = databaseReference.child("${chatRoomModel.memberMobile}_${chatRoomModel.clientMobile}")
            .child("Messages")
        // push() on the root only generates a unique, time-ordered key locally; the write goes
        // under the room's Messages node with that key.
        val key = databaseReference.push().key!!
        // Success is silent; the stored message reaches the UI through the getMessage listener.
        databaseChild.child(key)
            .setValue(messageModel)
            .addOnFailureListener {
                Log.e(TAG, "sendMessage: ", it)
                onErrorThrowableMutableLiveData.value = ErrorUtil(it)
            }
    }

    fun sendNotification(chatRoomModel: ChatRoomModel, messageModel: MessageModel) {
        val bodyJsonParams = JsonObject()
        bodyJsonParams.addProperty("to", chatRoomModel.memberFcmToke)
        val dataJsonParams = JsonObject()
        dataJsonParams.addProperty("title", chatRoomModel.clientMobile)
        dataJsonParams.addProperty("message", messageModel.text)
        dataJsonParams.addProperty("direction_code", 1)
        // The whole chat room is embedded as a JSON string, not as a nested object, so receivers
        // must parse it a second time.
        dataJsonParams.addProperty("OrderModel", Gson().toJson(chatRoomModel))
        dataJsonParams.addProperty("orderId", chatRoomModel.orderID)
        bodyJsonParams.add("data", dataJsonParams)

        // Neither outcome reaches LiveData, so the screen is not told if the notification fails.
        ApiClient.getInstance().sendMessageNotification(bodyJsonParams).enqueue(object : Callback<JSONObject> {
            override fun onResponse(
                call: Call<JSONObject>,
                response: Response<JSONObject>
            ) {
                Log.e(TAG, "onResponse: $response")
            }

            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                Log.e(TAG, "sendMessage: ", t)
            }
        })
    }
}
