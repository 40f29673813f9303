/*
 * Runs after the authorization step and turns failed calls into either one retry or an exception.
 * A 401 or 403 on a URL other than login, registration or token makes it refresh the token through
 * LoginManager and resend the request once. A call that threw before any response becomes a
 * CrowNetworkException, which is posted on the app's event bus and then thrown. Other unsuccessful
 * responses are logged and passed back unchanged. generateErrorException can build the exception
 * from a JSON error body, read as a field map for 400s on login-type URLs, or from the thrown
 * error.
 */
package com.galvinix.gateway.suricataCore.network.interceptor

import android.util.Log
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.exception.CrowFieldErrorException
import com.galvinix.gateway.suricataCore.exception.CrowNetworkException
import com.galvinix.gateway.suricataCore.login.LoginManager
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.response.ErrorFieldMapResponse
import com.galvinix.gateway.suricataCore.network.model.response.ErrorResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ErrorResponseInterceptor : Interceptor {
    @Throws(IOException::class)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // After the try, exactly one of response and networkError is set, because proceed either
        // returns or throws.
        var response: Response? = null
        var networkError: Throwable? = null
        try {
            response = chain.proceed(request)
        } catch (th: Throwable) {
            networkError = th
        }

        if (response != null && response.isSuccessful) {
            return response
        }
        // The retry result is returned without being checked again, so a second 401 reaches the
        // caller without another refresh.
        if (tryHandleError(response)) {
            // The request is sent again with the refreshed token, and that answer is returned.
            response?.close()
            // header() replaces the Bearer value that AuthorizationInterceptor set earlier. That
            // interceptor is not run again for this retry.
            return chain.proceed(request.newBuilder()
                    .header("Authorization", "Bearer " + LoginManager.get().accessToken)
                    .build())
        } else if (networkError != null) {
            val errorException = generateErrorException(response, networkError)
            // When App.get() or its eventBus is null, the safe calls skip the post but the
            // exception is still thrown.
            App.get()?.eventBus?.post(errorException)
            throw errorException
        } else {
            Log.d(TAG, "intercept, Error is null")
        }
        return response ?: Response.Builder().build()
    }

    private fun tryHandleError(response: Response?): Boolean {
        // Locking on TAG makes concurrent 401s refresh one at a time. Each waiting call still runs
        // its own refresh once it gets the lock.
        synchronized(TAG) {
            if (response != null
                    && (response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_FORBIDDEN)) {
                // Auth URLs are excluded so that a rejected login or refresh returns its 401 or
                // 403 instead of starting another refresh.
                if (!isAuthRequest(response.request)) {
                    LoginManager.get().refreshTokenSync()
                    return true
                }
            }
            return false
        }
    }

    private fun isAuthRequest(request: Request): Boolean {
        return (request.url.toString().contains("/o/token/")
                || request.url.toString().contains("/auth/registration/")
                || request.url.toString().contains("/auth/login/"))
    }

    // for response status codes 400
    private fun isFieldError(res: Response): Boolean {
        val request = res.request
        if (request.url.toString().contains("/o/token/")
                || request.url.toString().contains("/auth/registration/")
                || request.url.toString().contains("/auth/login/")
                || request.url.toString().contains("/auth/password/change/")) {
            if (res.code == HttpURLConnection.HTTP_BAD_REQUEST) return true
        }
        return false
    }

    private fun generateErrorException(res: Response?, networkError: Throwable?): CrowNetworkException {
        // reader is null when there is no response or no body, which sends control to the
        // network-error branch.
        val reader = res?.body?.charStream()
        try {
            if (reader != null) {
                Log.d(TAG, "Response: ${res?.body}")
                // res is non-null here, because reader was obtained from it.
                return if (isFieldError(res!!)) {
                    val resp = NetworkManager.get().gson.fromJson(reader, ErrorFieldMapResponse::class.java)
                    CrowFieldErrorException(res.code, resp)
                } else {
                    val resp = NetworkManager.get().gson.fromJson(reader, ErrorResponse::class.java)
                    // When the body has no error field, the generic message is used and detail is
                    // passed through.
                    CrowNetworkException(res.code, resp.error ?: "Error Occurred", resp.detail)
                }
            } else if (networkError != null) {
                // No internet connection, no response from server, etc...
                if (networkError is UnknownHostException) {
                    // Both network-failure cases use code 0. An UnknownHostException is reported
                    // as no connection, and any other throwable as a failed action.
                    return CrowNetworkException(0, "No internet connection", null, networkError)
                }
                return CrowNetworkException(0, "Action failed", null, networkError)
            }
        } catch (e: Exception) {
            // JSON that cannot be parsed is logged here, and control falls through to the generic
            // exception below.
            Log.e(TAG, "unhandled error ", e)
        }
        // Uses the response's own code, or 500 when there is none. For example, an unparsable body
        // on a 502 gives code 502 with "Error Occurred".
        return CrowNetworkException(res?.code ?: 500, "Error Occurred", null)
    }

    companion object {
        const val TAG = "ErrorRespInterceptor"
    }
}
