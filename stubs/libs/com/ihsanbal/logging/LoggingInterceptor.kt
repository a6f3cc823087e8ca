// Stand-in for the LoggingInterceptor library (com.ihsanbal.logging, not served here): an OkHttp
// interceptor that hands each call on to OkHttp's own HttpLoggingInterceptor at the matching level,
// logging to android.util.Log under the tag "LoggingI".
package com.ihsanbal.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

enum class Level { NONE, BASIC, HEADERS, BODY }

class LoggingInterceptor private constructor(level: Level) : Interceptor {
    private val delegate = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.i("LoggingI", it) })
        .setLevel(HttpLoggingInterceptor.Level.valueOf(level.name))

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)

    class Builder {
        private var level = Level.BASIC

        fun setLevel(level: Level) = apply { this.level = level }

        fun build() = LoggingInterceptor(level)
    }
}
