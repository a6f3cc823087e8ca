/*
 * Shows the messages of one chat room and sends new ones. The room arrives as Gson JSON in an
 * intent extra. MessageViewModel loads the history, and each message it emits on mutableLiveData
 * is appended to the adapter. Sending clears the input, builds a MessageModel stamped with the
 * current minute and the client mobile, and passes it to the view model twice: once to store it
 * and once to notify. Setup order matters: the adapter and observers must exist before getMessage
 * starts emitting.
 */
package com.norlafen.sindbad.view.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity
import com.norlafen.sindbad.model.ChatRoomModel
import com.norlafen.sindbad.model.MessageModel
import com.norlafen.sindbad.view.adapter.MessageAdapter
import com.norlafen.sindbad.viewmodel.MessageViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageActivity : BaseActivity() {
    lateinit var viewmodel: MessageViewModel
    /**
     * Parsed in initVariables from the JSON string under the extra key "OrderModel".
     */
    lateinit var chatRoomModel: ChatRoomModel
    lateinit var messageAdapter: MessageAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        initVariables()

    }

    private fun initVariables() {
        val gson = Gson()
        chatRoomModel =
            gson.fromJson(intent.extras!!.getString("OrderModel"), ChatRoomModel::class.java)
        viewmodel = ViewModelProvider(this).get(MessageViewModel::class.java)
        initToolbar()
        // Must run before observeData, because the message observer writes into the lateinit
        // messageAdapter.
        initRecycle()
        onClick()
        observeData()
        // Called last, so any message emitted from here on reaches an observer that is already
        // attached.
        viewmodel.getMessage(chatRoomModel)
    }

    private fun observeData() {
        viewmodel.onErrorThrowableMutableLiveData.observe(this, { error ->
            error.errorHandler(this)
        })

        viewmodel.mutableLiveData.observe(this, { messageModel ->
            messageAdapter.addMessage(messageModel)
            // The badge for this order is cleared on every received message, since the chat is on
            // screen.
            preference.clearBadgeStatusOnOrderShow(chatRoomModel.orderID)
        })
    }


    private fun initToolbar() {
        findViewById<TextView>(R.id.tv_toolbar_name).text =
            getString(R.string.chat)
        findViewById<LinearLayout>(R.id.ll_toolbar_cart).visibility = View.GONE
        findViewById<ImageView>(R.id.img_toolbar_logo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_toolbar_name).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_back_arrow).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_back_arrow).setOnClickListener {
            finish()
        }
    }


    private fun onClick() {
        findViewById<ImageView>(R.id.img_send).setOnClickListener {
            // Checks for blank text again, even though onTextChanged already disables the button
            // for blank input.
            if (!findViewById<EditText>(R.id.et_message_text).text.toString().isBlank())
                sendMessage()
        }

        findViewById<EditText>(R.id.et_message_text).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Enabled only while the whole text is not blank.
                findViewById<ImageView>(R.id.img_send).isEnabled =
                    !s.toString().isBlank()
                findViewById<ImageView>(R.id.img_send).isClickable =
                    !s.toString().isBlank()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun sendMessage() {
        val messageText = findViewById<EditText>(R.id.et_message_text).text.toString()
        // Minute precision, formatted with the locale from preference.language, so month text and
        // digits follow that language.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale(preference.language))
        val currentDate = timeFormat.format(Date())
        // The text was already read into messageText. Clearing the field fires onTextChanged,
        // which disables the send button.
        findViewById<EditText>(R.id.et_message_text).setText("")
        val messageModel = MessageModel(
            messageText,
            currentDate,
            chatRoomModel.clientMobile,
            1
        )
        // sendMessage and sendNotification are issued one after the other, without waiting for the
        // first to finish.
        viewmodel.sendMessage(chatRoomModel, messageModel)
        viewmodel.sendNotification(chatRoomModel, messageModel)
    }

    private fun initRecycle() {
        messageAdapter = MessageAdapter(this)
        findViewById<RecyclerView>(R.id.rv_messages).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        findViewById<RecyclerView>(R.id.rv_messages).adapter = messageAdapter
    }
}
