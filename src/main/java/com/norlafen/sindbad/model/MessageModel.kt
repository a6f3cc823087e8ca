/*
 * All parameters have defaults, so the class gets a no-argument constructor.
 */
package com.norlafen.sindbad.model

data class MessageModel
    (var text:String = "", val date:String = "", val sender:String = "", var senderType:Int = 0)
