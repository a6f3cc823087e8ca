package com.norlafen.sindbad

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.norlafen.sindbad.data.ApiClient
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.model.UserModel
import com.norlafen.sindbad.model.body_model.RegisterBody
import com.norlafen.sindbad.server.ShopServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** The shop server stand-in, started once on a free port; the app reaches it through its URL settings. */
object Shop {
    val server: ShopServer by lazy {
        // Android's VM names itself Dalvik; Retrofit reads this to call back on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        ShopServer.start(0).also {
            System.setProperty("sindbad.base_url", it.baseUrl())
            System.setProperty("sindbad.fcm_url", it.baseUrl() + "fcm/send")
        }
    }
    private val mobiles = AtomicInteger((System.currentTimeMillis() % 1_000_000).toInt())
    fun newMobile() = "010" + mobiles.incrementAndGet()
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = Shop.server
    val preference get() = AppPreference.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun freshApp() {
        server
        // The app keeps its preferences in a process-wide singleton; each test has a new Application.
        AppPreference::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        preference.language = "en"
    }

    /** Runs the main looper until [done] holds, while the server answers on its own threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Registers a client through the app's ApiClient and stores the session as login does. */
    fun loggedIn(password: String = "secret1"): UserModel {
        val user = ApiClient.getInstance().register("en", RegisterBody(Shop.newMobile(), 1, password, password,
            "Tahrir St", "c${System.nanoTime()}@mail.test", "Tester")).execute().body()!!.data!!
        preference.saveUser(user)
        preference.isUserNeedToLogin(false)
        return user
    }

    /** Row [i] of the list, laid out so that its view holder exists. */
    fun RecyclerView.row(i: Int): View {
        waitFor("row $i") { (adapter?.itemCount ?: 0) > i }
        return laidOut(i)
    }

    /** Row [i] as laid out now, without running the looper, so the list can't change meanwhile. */
    private fun RecyclerView.laidOut(i: Int): View {
        val big = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        measure(big, big); layout(0, 0, 4000, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The product names shown in this list's rows. */
    fun RecyclerView.names() = (0 until adapter!!.itemCount).map { laidOut(it).findViewById<TextView>(R.id.tv_product_name).text.toString() }

    /** Clicks this view, or its child [id], and runs what the click posted. */
    fun View.tap(id: Int = View.NO_ID) {
        (if (id == View.NO_ID) this else findViewById(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.texts(): List<String> = window.decorView.texts()

    fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
