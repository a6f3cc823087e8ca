/*
 * Sets the app-wide locale to US English through Lingver at startup and keeps the base context in
 * a static field, which throws if read before onCreate runs.
 */
package com.norlafen.sindbad.view

import android.app.Application
import android.content.Context
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class App: Application() {
    override fun onCreate() {
        super.onCreate()

        Lingver.init(this, Locale("en", "US"))
        context = baseContext
    }

    companion object {
        lateinit var context: Context
    }
}
