package com.galvinix.gateway.suricataCore.network

import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Turns a Retrofit callback into a promise: a 2xx answer resolves it with the body (null for an
 * empty body), any other answer rejects it with an HttpException that carries the status code, and
 * a failed call rejects it with its cause.
 */
class DeferredCallback<T> : Callback<T> {
    private val deferred = DeferredObject<T, Throwable, Void?>()

    fun promise(): Promise<T, Throwable, Void?> = deferred.promise()

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            deferred.resolve(response.body() as T)
        } else {
            deferred.reject(HttpException(response))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        deferred.reject(t)
    }
}
