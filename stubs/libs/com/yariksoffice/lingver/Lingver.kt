// Stand-in for the Lingver library (com.yariksoffice.lingver, not served here): keeps the app's
// locale. setLocale sets the JVM default locale and updates the configuration (locale and layout
// direction) of the given context's resources and of the application's resources.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class Lingver private constructor(private val application: Application) {

    fun setLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        update(context, locale)
        if (context.resources !== application.resources) update(application, locale)
    }

    @Suppress("DEPRECATION")
    private fun update(context: Context, locale: Locale) {
        val resources = context.resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    companion object {
        private var instance: Lingver? = null

        /** Applies defaultLocale to the application. Calling it again (a new Application) replaces the instance. */
        @JvmStatic
        fun init(application: Application, defaultLocale: Locale): Lingver {
            val lingver = Lingver(application)
            instance = lingver
            lingver.setLocale(application, defaultLocale)
            return lingver
        }

        @JvmStatic
        fun getInstance(): Lingver = instance ?: throw IllegalStateException("Lingver.init(application, locale) was not called")
    }
}
