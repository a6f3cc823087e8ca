/*
 * Holds the latest RemoteMessage in a LiveData for observers; nothing in this class sets it.
 */
package com.norlafen.sindbad.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.messaging.RemoteMessage

class FCMNotificationViewModel : ViewModel() {

    val messageMutableLiveData = MutableLiveData<RemoteMessage>()


}
