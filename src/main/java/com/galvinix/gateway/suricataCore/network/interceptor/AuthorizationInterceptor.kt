/*
 * Adds headers to outgoing requests according to their URL. Refresh-token calls get Basic client
 * credentials, other token-endpoint calls get no Authorization header, and all other calls get a
 * Bearer token from LoginManager. That token is refreshed first whenever an account type is set.
 * Every branch also sends the device's default language code.
 */
package com.galvinix.gateway.suricataCore.network.interceptor

import android.util.Base64
import com.galvinix.gateway.suricataCore.login.LoginManager
import com.galvinix.gateway.suricataCore.login.LoginManager.Companion.ACCOUNT_TYPE
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthorizationInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // check if this is OAUTH for refreshing token
        if (chain.request().url.toString().contains("/o/token/?grant_type=refresh_token")) {
            // NO_WRAP keeps the encoded credentials on one line, because a line break inside a
            // header value would make the header invalid.
            val auth = Base64.encodeToString(
                    "CLIENT_ID:CLIENT_SECRET".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP)

            val newRequest = chain.request().newBuilder()
                    .addHeader("Authorization", "Basic $auth")
                    .addHeader("X-Crow-Language", Locale.getDefault().language)
                    .build()
            return chain.proceed(newRequest)
        }
        else if (chain.request().url.toString().contains("/o/token")
        ) {
            val newRequest = chain.request().newBuilder()
                    .addHeader("X-Crow-Language", Locale.getDefault().language)
                    .build()
            return chain.proceed(newRequest)
        }
        else {
            val newRequest: Request

            // Refreshes synchronously on the calling thread before the token is read below, so the
            // header carries the refreshed value. The refresh is skipped when ACCOUNT_TYPE is
            // null.
            if(ACCOUNT_TYPE != null)
                LoginManager.get().refreshTokenIfNeededSync()

            newRequest = chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer " + LoginManager.get().accessToken)
                    .addHeader("X-Crow-Language", Locale.getDefault().language)
                    .build()
            return chain.proceed(newRequest)
        }
    }
}
