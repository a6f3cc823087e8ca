/*
 * Holds an order id with client and member tokens and mobile numbers.
 */
package com.norlafen.sindbad.model

class ChatRoomModel(var orderID: Int, var clientFcmToken: String, var memberFcmToke: String,
                    var clientMobile: String, var memberMobile: String)
